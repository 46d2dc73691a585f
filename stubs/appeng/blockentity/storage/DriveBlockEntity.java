// Stand-in for AE2 15 (Minecraft 1.20.1): the ME drive with its cell slots; a null slot is empty.
package appeng.blockentity.storage;

import appeng.api.implementations.blockentities.IChestOrDrive;
import appeng.api.storage.MEStorage;
import appeng.blockentity.grid.AENetworkBlockEntity;
import appeng.me.Grid;
import appeng.me.cells.BasicCellInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class DriveBlockEntity extends AENetworkBlockEntity implements IChestOrDrive {
    /**
     * Filled by setting this array directly in this stub, unlike AE2, whose drive builds its cells
     * from the cell items in its inventory.
     */
    public final BasicCellInventory[] cells = new BasicCellInventory[10];

    public DriveBlockEntity(ServerLevel level, BlockPos pos, Grid grid) {
        super(level, pos, grid);
    }

    @Override
    public int getCellCount() {
        return cells.length;
    }

    @Override
    public MEStorage getCellInventory(int slot) {
        return cells[slot];
    }
}
