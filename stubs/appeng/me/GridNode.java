// Stand-in for AE2 15 (Minecraft 1.20.1): a node that joins its grid when made.
package appeng.me;

import appeng.api.networking.IGridNode;

import net.minecraft.server.level.ServerLevel;

public class GridNode implements IGridNode {
    private final Grid grid;
    private final ServerLevel level;
    private final Object owner;

    public GridNode(Grid grid, ServerLevel level, Object owner) {
        this.grid = grid;
        this.level = level;
        this.owner = owner;
        // Joins the grid in its constructor, while an AE2 node gets its grid only once it is made
        // ready.
        grid.nodes.add(this);
    }

    @Override
    public Grid getGrid() {
        return grid;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public Object getOwner() {
        return owner;
    }
}
