// Stand-in for AE2 15 (Minecraft 1.20.1): what a CPU is crafting and how far it is.
package appeng.api.networking.crafting;

import appeng.api.stacks.GenericStack;

public record CraftingJobStatus(GenericStack crafting, long totalItems, long progress, long elapsedTimeNanos) {
}
