// Stand-in for AE2 15 (Minecraft 1.20.1): ids of a few of AE2's blocks.
package appeng.api.ids;

import net.minecraft.resources.ResourceLocation;

public final class AEBlockIds {
    public static final ResourceLocation CONTROLLER = new ResourceLocation("ae2", "controller");
    public static final ResourceLocation DRIVE = new ResourceLocation("ae2", "drive");
    public static final ResourceLocation ENERGY_ACCEPTOR = new ResourceLocation("ae2", "energy_acceptor");
    public static final ResourceLocation MOLECULAR_ASSEMBLER = new ResourceLocation("ae2", "molecular_assembler");
}
