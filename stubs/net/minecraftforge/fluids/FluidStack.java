// Stand-in for Forge 47: an amount of one fluid.
package net.minecraftforge.fluids;

import net.minecraft.world.level.material.Fluid;

public class FluidStack {
    private final Fluid fluid;
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return fluid == null || amount <= 0;
    }

    /**
     * Returns the stored fluid even when the stack is empty, where Forge gives the empty fluid.
     */
    public Fluid getFluid() {
        return fluid;
    }
}
