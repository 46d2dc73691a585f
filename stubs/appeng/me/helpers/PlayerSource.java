// Stand-in for AE2 15 (Minecraft 1.20.1): a player acting, alone or through a machine.
package appeng.me.helpers;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;

import net.minecraft.world.entity.player.Player;

public record PlayerSource(Player player, IActionHost machine) implements IActionSource {
    public PlayerSource(Player player) {
        this(player, null);
    }
}
