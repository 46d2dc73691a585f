// Stand-in for AE2 15 (Minecraft 1.20.1): a crafting CPU; busy while it holds a job, which the host advances or finishes and the job's link cancels.
package appeng.me.service;

import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.stacks.GenericStack;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class CraftingCpu implements ICraftingCPU {
    private final String name;
    private final long storage;
    private final int coProcessors;
    private GenericStack output;
    private long progress;
    private long startedNanos;
    private Link link;

    public CraftingCpu(String name, long storage, int coProcessors) {
        this.name = name;
        this.storage = storage;
        this.coProcessors = coProcessors;
    }

    @Override
    public Component getName() {
        return Component.m_237113_(name);
    }

    @Override
    public boolean isBusy() {
        return output != null;
    }

    @Override
    public long getAvailableStorage() {
        return storage;
    }

    @Override
    public int getCoProcessors() {
        return coProcessors;
    }

    @Override
    public CraftingJobStatus getJobStatus() {
        return output == null ? null : new CraftingJobStatus(output, output.amount(), progress, System.nanoTime() - startedNanos);
    }

    GenericStack output() {
        return output;
    }

    ICraftingLink start(GenericStack output) {
        this.output = output;
        this.progress = 0;
        this.startedNanos = System.nanoTime();
        return link = new Link();
    }

    /**
     * Progress moves only through this call and is capped at the requested amount; in AE2 the CPU
     * advances its job itself as crafts complete.
     */
    public void advance(long crafted) {
        progress = Math.min(output.amount(), progress + crafted);
    }

    public void finish() {
        link.done = true;
        output = null;
    }

    class Link implements ICraftingLink {
        private final UUID id = UUID.randomUUID();
        private boolean done;
        private boolean canceled;

        @Override
        public UUID getCraftingID() {
            return id;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void cancel() {
            canceled = true;
            if (link == this) output = null;
        }
    }
}
