// Stand-in for AE2 15 (Minecraft 1.20.1): a grid's crafting: patterns make keys craftable, a calculation takes their inputs from storage, a submitted job runs on a free CPU.
package appeng.me.service;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyFilter;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.Pattern;
import appeng.me.Grid;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import net.minecraft.world.level.Level;

public class CraftingService implements ICraftingService {
    public record Plan(GenericStack finalOutput, long bytes, boolean simulation, boolean multiplePaths, KeyCounter usedItems,
                       KeyCounter emittedItems, KeyCounter missingItems, Map<IPatternDetails, Long> patternTimes) implements ICraftingPlan {
    }

    public record SubmitResult(CraftingSubmitErrorCode errorCode, Object errorDetail, ICraftingLink link) implements ICraftingSubmitResult {
        @Override
        public boolean successful() {
            return errorCode == null;
        }
    }

    private final Grid grid;
    public final List<CraftingCpu> cpus = new ArrayList<>();
    public final Map<AEKey, Pattern> patterns = new LinkedHashMap<>();

    public CraftingService(Grid grid) {
        this.grid = grid;
    }

    @Override
    public ImmutableSet<ICraftingCPU> getCpus() {
        return ImmutableSet.copyOf(cpus);
    }

    @Override
    public boolean isRequestingAny() {
        return cpus.stream().anyMatch(CraftingCpu::isBusy);
    }

    @Override
    public Set<AEKey> getCraftables(AEKeyFilter filter) {
        Set<AEKey> out = new LinkedHashSet<>();
        patterns.keySet().stream().filter(filter::matches).forEach(out::add);
        return out;
    }

    @Override
    public boolean isRequesting(AEKey what) {
        return getRequestedAmount(what) > 0;
    }

    /** The outputs of the jobs running on the CPUs. */
    @Override
    public long getRequestedAmount(AEKey what) {
        return cpus.stream().filter(c -> c.isBusy() && c.output().what().equals(what)).mapToLong(c -> c.output().amount()).sum();
    }

    /** Without a pattern the whole amount is missing; with one, each input comes from storage and the shortfall is missing. */
    @Override
    public Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester requester, AEKey what, long amount, CalculationStrategy strategy) {
        KeyCounter used = new KeyCounter();
        KeyCounter missing = new KeyCounter();
        Map<IPatternDetails, Long> times = new LinkedHashMap<>();
        long bytes = amount;
        Pattern pattern = patterns.get(what);
        if (pattern == null) {
            missing.add(what, amount);
        } else {
            // Crafts round up: asking for 10 from a pattern that makes 4 gives (10 + 3) / 4 = 3
            // crafts. Only this one pattern is expanded, whereas AE2 would also plan crafts for
            // missing inputs.
            long crafts = (amount + pattern.output().amount() - 1) / pattern.output().amount();
            times.put(pattern, crafts);
            for (GenericStack input : pattern.inputs()) {
                long need = input.amount() * crafts;
                long taken = Math.min(need, grid.storage.stored.get(input.what()));
                if (taken > 0) used.add(input.what(), taken);
                if (need > taken) missing.add(input.what(), need - taken);
                bytes += need;
            }
        }
        // The plan is finished before it is returned, whereas AE2 calculates on another thread;
        // stored inputs are only counted here, not reserved.
        return CompletableFuture.completedFuture(new Plan(new GenericStack(what, amount), bytes, missing.size() > 0, false, used, new KeyCounter(), missing, times));
    }

    @Override
    public ICraftingSubmitResult submitJob(ICraftingPlan plan, ICraftingRequester requester, ICraftingCPU target, boolean prioritizePower, IActionSource src) {
        if (plan.simulation()) return new SubmitResult(CraftingSubmitErrorCode.INCOMPLETE_PLAN, plan.missingItems(), null);
        // Takes the first free CPU without checking its storage against the plan's bytes, and
        // ignores prioritizePower, unlike AE2.
        for (CraftingCpu cpu : cpus) {
            if (!cpu.isBusy() && (target == null || target == cpu)) return new SubmitResult(null, null, cpu.start(plan.finalOutput()));
        }
        return new SubmitResult(CraftingSubmitErrorCode.NO_CPU_FOUND, null, null);
    }
}
