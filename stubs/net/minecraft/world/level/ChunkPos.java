// Stand-in for Minecraft 1.20.1: a chunk's column position.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    public long m_45588_() {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }
}
