// Stand-in for Forge 47: the current server, and the server configs that load with it.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Makes the server current and loads each SERVER config from world/serverconfig under its directory. */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
        for (ModConfig c : ModLoadingContext.get().configs) {
            if (c.type() == ModConfig.Type.SERVER) {
                c.spec().load(server.getServerDirectory().toPath().resolve("world/serverconfig").resolve(c.fileName()));
            }
        }
    }

    public static void handleServerStopped(MinecraftServer server) {
        for (ModConfig c : ModLoadingContext.get().configs) {
            if (c.type() == ModConfig.Type.SERVER) c.spec().unload();
        }
        currentServer = null;
    }
}
