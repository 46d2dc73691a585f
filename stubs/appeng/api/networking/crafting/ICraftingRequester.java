// Stand-in for AE2 15 (Minecraft 1.20.1): a machine that requests crafts.
package appeng.api.networking.crafting;

import appeng.api.networking.security.IActionHost;

public interface ICraftingRequester extends IActionHost {
}
