// Stand-in for AE2 15 (Minecraft 1.20.1): a grid serving pathing, energy and storage from plain settable state, and crafting through its CraftingService.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.pathing.ChannelMode;
import appeng.api.networking.pathing.ControllerState;
import appeng.api.networking.pathing.IPathingService;
import appeng.api.networking.storage.IStorageService;
import appeng.api.storage.MEStorage;
import appeng.me.cells.BasicCellInventory;
import appeng.me.service.CraftingService;

import java.util.ArrayList;
import java.util.List;

public class Grid implements IGrid, IPathingService, IEnergyService, IStorageService {
    public final List<IGridNode> nodes = new ArrayList<>();
    public ControllerState controllerState = ControllerState.NO_CONTROLLER;
    public ChannelMode channelMode = ChannelMode.DEFAULT;
    public int usedChannels;
    public boolean booting;
    public boolean powered;
    public double storedPower;
    public double maxStoredPower;
    public final BasicCellInventory storage = new BasicCellInventory();
    public final CraftingService crafting = new CraftingService(this);

    /** The first node joined. */
    @Override
    public IGridNode getPivot() {
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    @Override
    public int size() {
        return nodes.size();
    }

    /**
     * Each service getter returns the grid itself, whereas AE2's grid hands out separate service
     * objects.
     */
    @Override
    public IPathingService getPathingService() {
        return this;
    }

    @Override
    public IEnergyService getEnergyService() {
        return this;
    }

    @Override
    public IStorageService getStorageService() {
        return this;
    }

    @Override
    public CraftingService getCraftingService() {
        return crafting;
    }

    @Override
    public ControllerState getControllerState() {
        return controllerState;
    }

    @Override
    public ChannelMode getChannelMode() {
        return channelMode;
    }

    @Override
    public int getUsedChannels() {
        return usedChannels;
    }

    @Override
    public boolean isNetworkBooting() {
        return booting;
    }

    @Override
    public boolean isNetworkPowered() {
        return powered;
    }

    @Override
    public double getStoredPower() {
        return storedPower;
    }

    @Override
    public double getMaxStoredPower() {
        return maxStoredPower;
    }

    /**
     * Only the grid's own cell is returned; unlike AE2, drive cells on the grid are not merged
     * into the network inventory.
     */
    @Override
    public MEStorage getInventory() {
        return storage;
    }
}
