// Stand-in for AE2 15 (Minecraft 1.20.1): a crafting CPU.
package appeng.api.networking.crafting;

import net.minecraft.network.chat.Component;

public interface ICraftingCPU {
    Component getName();

    boolean isBusy();

    long getAvailableStorage();

    int getCoProcessors();

    /** Null while idle. */
    CraftingJobStatus getJobStatus();
}
