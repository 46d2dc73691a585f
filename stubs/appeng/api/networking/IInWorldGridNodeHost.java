// Stand-in for AE2 15 (Minecraft 1.20.1): a block that exposes grid nodes on its sides.
package appeng.api.networking;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction dir);
}
