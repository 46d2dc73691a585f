// Stand-in for AE2 15 (Minecraft 1.20.1): the outcome of submitting a job.
package appeng.api.networking.crafting;

public interface ICraftingSubmitResult {
    boolean successful();

    CraftingSubmitErrorCode errorCode();

    Object errorDetail();

    ICraftingLink link();
}
