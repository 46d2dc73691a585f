package appeng.menu.implementations;

import net.minecraft.world.inventory.AbstractContainerMenu;

/** An AE2 menu that is not a terminal. */
public class DriveMenu extends AbstractContainerMenu {
}
