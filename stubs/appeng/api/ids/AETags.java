// Stand-in for AE2 15 (Minecraft 1.20.1): a few of AE2's tags.
package appeng.api.ids;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class AETags {
    public static final TagKey<Item> METAL_INGOTS = new TagKey<>(new ResourceLocation("ae2", "metal_ingots"));
    public static final TagKey<Item> KNIFE = new TagKey<>(new ResourceLocation("ae2", "knife"));
    public static final TagKey<Block> SPATIAL_BLACKLIST = new TagKey<>(new ResourceLocation("ae2", "blacklisted/spatial"));
}
