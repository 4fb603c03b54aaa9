// Stand-in for the Paper server API (not the real one): a block's type captured at one moment, which update puts back.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {
    private final Block block;
    private final Material type;

    public BlockState(Block block, Material type) {
        this.block = block;
        this.type = type;
    }

    public Block getBlock() {
        return block;
    }

    /** Without force, a block whose type changed since the capture is left alone. */
    public boolean update(boolean force, boolean applyPhysics) {
        if (!force && block.getType() != type) {
            return false;
        }
        block.setType(type);
        return true;
    }
}
