// Stand-in for the Paper server API (not the real one): anything in the world, with a position, velocity and fire ticks.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID uuid;
    private final String name;
    private Location location;
    private Vector velocity = new Vector();
    private int fireTicks;
    private boolean valid = true;

    public Entity(Location location, String name, UUID uuid) {
        this.location = location.clone();
        this.name = name;
        this.uuid = uuid;
        location.getWorld().getEntities().add(this);
    }

    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public boolean isValid() { return valid; }
    public boolean isDead() { return !valid; }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void remove() {
        valid = false;
        getWorld().getEntities().remove(this);
    }

    /** The other entities inside a box reaching x, y and z blocks out from this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        // Only feet positions are compared; Paper checks whether hitboxes meet the box.
        return getWorld().getEntities().stream()
                .filter(other -> other != this && Math.abs(other.location.getX() - location.getX()) <= x
                        && Math.abs(other.location.getY() - location.getY()) <= y
                        && Math.abs(other.location.getZ() - location.getZ()) <= z)
                .toList();
    }

    /** One server tick: fire burns down. */
    public void tick() {
        if (fireTicks > 0) {
            fireTicks--;
        }
    }
}
