// Stand-in for AE2 15 (Minecraft 1.20.1): why a crafting job was not submitted.
package appeng.api.networking.crafting;

public enum CraftingSubmitErrorCode {
    INCOMPLETE_PLAN, NO_CPU_FOUND
}
