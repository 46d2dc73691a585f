// Stand-in for AE2 15 (Minecraft 1.20.1): a machine that acts on a grid.
package appeng.api.networking.security;

public interface IActionHost {
}
