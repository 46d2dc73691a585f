// Stand-in for Minecraft 1.20.1: a level run by a server.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, String dimensionId) {
        super(dimensionId);
        this.server = server;
        server.addLevel(this);
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }
}
