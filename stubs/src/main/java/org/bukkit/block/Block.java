// Stand-in for the Paper server API (not the real one): a view of one block position in the world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.typeAt(x, y, z);
    }

    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    /** No physics runs here, so the flag changes nothing. */
    public void setType(Material type, boolean applyPhysics) {
        setType(type);
    }

    public boolean isPassable() {
        // Air and liquid only; Paper also passes plants and torches.
        return getType() == Material.AIR || isLiquid();
    }

    public boolean isLiquid() {
        return getType().isLiquid();
    }

    public BlockState getState() {
        return new BlockState(this, getType());
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
