// Stand-in for Minecraft 1.20.1: an item type.
package net.minecraft.world.item;

public class Item {
}
