// Stand-in for AE2 15 (Minecraft 1.20.1): the key of a fluid.
package appeng.api.stacks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class AEFluidKey extends AEKey {
    private final Fluid fluid;

    private AEFluidKey(Fluid fluid) {
        super(fluid);
        this.fluid = fluid;
    }

    public static AEFluidKey of(Fluid fluid) {
        return new AEFluidKey(fluid);
    }

    /**
     * An empty stack yields a key here, whereas AE2 returns null for it.
     */
    public static AEFluidKey of(FluidStack stack) {
        return of(stack.getFluid());
    }

    @Override
    public AEKeyType getType() {
        return AEKeyType.FLUIDS;
    }

    @Override
    public ResourceLocation getId() {
        return ForgeRegistries.FLUIDS.getKey(fluid);
    }
}
