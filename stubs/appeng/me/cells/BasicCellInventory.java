// Stand-in for AE2 15 (Minecraft 1.20.1): a storage cell's inventory over a KeyCounter.
package appeng.me.cells;

import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public class BasicCellInventory implements MEStorage {
    public final KeyCounter stored = new KeyCounter();

    @Override
    public void getAvailableStacks(KeyCounter out) {
        stored.forEach(e -> out.add(e.getKey(), e.getLongValue()));
    }
}
