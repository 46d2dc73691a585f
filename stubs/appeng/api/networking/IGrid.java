// Stand-in for AE2 15 (Minecraft 1.20.1): a connected ME network and its services.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.pathing.IPathingService;
import appeng.api.networking.storage.IStorageService;

public interface IGrid {
    IGridNode getPivot();

    int size();

    IPathingService getPathingService();

    IEnergyService getEnergyService();

    IStorageService getStorageService();

    ICraftingService getCraftingService();
}
