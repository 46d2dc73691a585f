// Stand-in for AE2 15 (Minecraft 1.20.1): how fuzzy key comparison treats damage.
package appeng.api.config;

public enum FuzzyMode {
    IGNORE_ALL, PERCENT_99, PERCENT_75, PERCENT_50, PERCENT_25
}
