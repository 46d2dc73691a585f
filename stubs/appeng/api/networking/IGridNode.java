// Stand-in for AE2 15 (Minecraft 1.20.1): a node of a grid, owned by a block entity.
package appeng.api.networking;

import net.minecraft.server.level.ServerLevel;

public interface IGridNode {
    IGrid getGrid();

    ServerLevel getLevel();

    Object getOwner();
}
