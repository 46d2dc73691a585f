// Stand-in for AE2 15 (Minecraft 1.20.1): how amounts are written.
package appeng.api.stacks;

public enum AmountFormat {
    FULL, SLOT, SLOT_LARGE_FONT
}
