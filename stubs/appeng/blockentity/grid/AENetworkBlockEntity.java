// Stand-in for AE2 15 (Minecraft 1.20.1): a block entity placed in a level with one node on a grid, exposed on every side.
package appeng.blockentity.grid;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.me.Grid;
import appeng.me.GridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public class AENetworkBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    protected final Grid grid;
    private final GridNode node;

    public AENetworkBlockEntity(ServerLevel level, BlockPos pos, Grid grid) {
        super(pos);
        this.grid = grid;
        this.node = new GridNode(grid, level, this);
        level.setBlockEntity(this);
    }

    @Override
    public IGridNode getGridNode(Direction dir) {
        return node;
    }
}
