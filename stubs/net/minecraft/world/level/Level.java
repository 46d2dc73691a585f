// Stand-in for Minecraft 1.20.1: a world holding block entities by position.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

public class Level {
    /** isClientSide */
    public boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public Level(String dimensionId) {
        this.dimension = new ResourceKey<>(new ResourceLocation("minecraft:dimension"), new ResourceLocation(dimensionId));
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /**
     * Finds only entities added through setBlockEntity and loads no chunk, unlike Minecraft.
     */
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        blockEntities.put(be.m_58899_(), be);
    }

    public Map<BlockPos, BlockEntity> blockEntities() {
        return blockEntities;
    }
}
