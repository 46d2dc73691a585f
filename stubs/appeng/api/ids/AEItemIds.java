// Stand-in for AE2 15 (Minecraft 1.20.1): ids of a few of AE2's items.
package appeng.api.ids;

import net.minecraft.resources.ResourceLocation;

public final class AEItemIds {
    public static final ResourceLocation CERTUS_QUARTZ_CRYSTAL = new ResourceLocation("ae2", "certus_quartz_crystal");
    public static final ResourceLocation FLUIX_CRYSTAL = new ResourceLocation("ae2", "fluix_crystal");
    public static final ResourceLocation WIRELESS_TERMINAL = new ResourceLocation("ae2", "wireless_terminal");
}
