// Stand-in for AE2 15 (Minecraft 1.20.1): something that stores keys.
package appeng.api.storage;

import appeng.api.stacks.KeyCounter;

public interface MEStorage {
    void getAvailableStacks(KeyCounter out);
}
