// Stand-in for AE2 15 (Minecraft 1.20.1): the ME terminal's menu.
package appeng.menu.me.common;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class TerminalMenu extends AbstractContainerMenu {
}
