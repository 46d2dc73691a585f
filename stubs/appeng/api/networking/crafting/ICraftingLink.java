// Stand-in for AE2 15 (Minecraft 1.20.1): a submitted crafting job.
package appeng.api.networking.crafting;

import java.util.UUID;

public interface ICraftingLink {
    UUID getCraftingID();

    boolean isDone();

    boolean isCanceled();

    void cancel();
}
