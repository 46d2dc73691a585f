// Stand-in for Minecraft 1.20.1 with Forge: a player in a level, with Forge's persistent data.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Player {
    /** Forge's sub-tag of the persistent data that a respawned player takes over. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final Level level;
    private final String name;
    private final CompoundTag persistentData = new CompoundTag();

    public Player(Level level, String name) {
        this.level = level;
        this.name = name;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    @Override
    public String toString() {
        return name;
    }
}
