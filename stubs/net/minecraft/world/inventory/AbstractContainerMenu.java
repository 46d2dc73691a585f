// Stand-in for Minecraft 1.20.1: a menu a player has open.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
