// Stand-in for AE2 15 (Minecraft 1.20.1): a grid's crafting: CPUs, craftables, requests, calculation and submission.
package appeng.api.networking.crafting;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyFilter;

import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.concurrent.Future;

import net.minecraft.world.level.Level;

public interface ICraftingService {
    ImmutableSet<ICraftingCPU> getCpus();

    boolean isRequestingAny();

    Set<AEKey> getCraftables(AEKeyFilter filter);

    boolean isRequesting(AEKey what);

    long getRequestedAmount(AEKey what);

    Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester requester, AEKey what, long amount, CalculationStrategy strategy);

    ICraftingSubmitResult submitJob(ICraftingPlan plan, ICraftingRequester requester, ICraftingCPU target, boolean prioritizePower, IActionSource src);
}
