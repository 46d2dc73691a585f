// Stand-in for AE2 15 (Minecraft 1.20.1): ids of a few of AE2's cable parts.
package appeng.api.ids;

import net.minecraft.resources.ResourceLocation;

public final class AEPartIds {
    public static final ResourceLocation TERMINAL = new ResourceLocation("ae2", "terminal");
    public static final ResourceLocation CRAFTING_TERMINAL = new ResourceLocation("ae2", "crafting_terminal");
}
