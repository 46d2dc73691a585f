// Stand-in for AE2 15 (Minecraft 1.20.1): a grid's storage.
package appeng.api.networking.storage;

import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();
}
