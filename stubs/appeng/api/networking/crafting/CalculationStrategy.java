// Stand-in for AE2 15 (Minecraft 1.20.1): what a calculation does when inputs are short.
package appeng.api.networking.crafting;

public enum CalculationStrategy {
    REPORT_MISSING_ITEMS, CRAFT_LESS
}
