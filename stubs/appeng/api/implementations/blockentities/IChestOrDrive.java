// Stand-in for AE2 15 (Minecraft 1.20.1): a block holding storage cells.
package appeng.api.implementations.blockentities;

import appeng.api.storage.MEStorage;

public interface IChestOrDrive {
    int getCellCount();

    /** Null for an empty slot. */
    MEStorage getCellInventory(int slot);
}
