// Stand-in for AE2 15 (Minecraft 1.20.1): who causes an action.
package appeng.api.networking.security;

public interface IActionSource {
}
