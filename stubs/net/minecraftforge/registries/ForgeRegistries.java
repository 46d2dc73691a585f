// Stand-in for Forge 47: the game's registries.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public class ForgeRegistries {
    /**
     * Starts empty, so lookups give null until the default id is registered.
     */
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>(new ResourceLocation("minecraft:air"));
    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(new ResourceLocation("minecraft:air"));
    public static final ForgeRegistry<Fluid> FLUIDS = new ForgeRegistry<>(new ResourceLocation("minecraft:empty"));
}
