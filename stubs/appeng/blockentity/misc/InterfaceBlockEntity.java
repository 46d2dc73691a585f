// Stand-in for AE2 15 (Minecraft 1.20.1): the ME interface, a machine that acts on its grid and requests crafts.
package appeng.blockentity.misc;

import appeng.api.networking.crafting.ICraftingRequester;
import appeng.blockentity.grid.AENetworkBlockEntity;
import appeng.me.Grid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class InterfaceBlockEntity extends AENetworkBlockEntity implements ICraftingRequester {
    public InterfaceBlockEntity(ServerLevel level, BlockPos pos, Grid grid) {
        super(level, pos, grid);
    }
}
