// Stand-in for AE2 15 (Minecraft 1.20.1): the ME controller: powered with its grid, active once the grid has booted.
package appeng.blockentity.networking;

import appeng.api.implementations.IPowerChannelState;
import appeng.blockentity.grid.AENetworkBlockEntity;
import appeng.me.Grid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class ControllerBlockEntity extends AENetworkBlockEntity implements IPowerChannelState {
    public ControllerBlockEntity(ServerLevel level, BlockPos pos, Grid grid) {
        super(level, pos, grid);
    }

    @Override
    public boolean isPowered() {
        return grid.powered;
    }

    @Override
    public boolean isActive() {
        return grid.powered && !grid.booting;
    }
}
