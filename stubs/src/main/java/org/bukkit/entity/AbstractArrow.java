// Stand-in for the Paper server API (not the real one): an arrow that flies along its velocity and hits the first mob or block in its way.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class AbstractArrow extends Entity {
    public enum PickupStatus { DISALLOWED, ALLOWED }

    private ProjectileSource shooter;
    private double damage = 2.0;
    private PickupStatus pickupStatus = PickupStatus.ALLOWED;
    private int age;

    public AbstractArrow(Location location, ProjectileSource shooter) {
        super(location, "Arrow", UUID.randomUUID());
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() { return shooter; }
    public void setShooter(ProjectileSource shooter) { this.shooter = shooter; }
    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
    public void setPickupStatus(PickupStatus status) { pickupStatus = status; }

    /** Moves in quarter-block steps so a fast arrow can't pass through a mob; gravity pulls it down, and it vanishes after ten seconds. */
    @Override
    public void tick() {
        super.tick();
        Vector velocity = getVelocity();
        int steps = Math.max(1, (int) Math.ceil(velocity.length() / 0.25));
        Location at = getLocation();
        List<Entity> entities = List.copyOf(getWorld().getEntities());
        for (int step = 0; step < steps; step++) {
            at.add(velocity.clone().multiply(1.0 / steps));
            teleport(at);
            for (Entity entity : entities) {
                if (entity instanceof LivingEntity target && target != shooter && !target.isDead() && hits(target, at)) {
                    remove();
                    // Paper multiplies damage by the arrow's speed; here it lands flat.
                    target.damage(damage, this);
                    return;
                }
            }
            if (!at.getBlock().isPassable()) {
                remove();
                return;
            }
        }
        // Vanilla also slows it by 1% a tick; this stub doesn't.
        setVelocity(velocity.setY(velocity.getY() - 0.05));
        if (++age >= 200) {
            remove();
        }
    }

    private static boolean hits(LivingEntity target, Location at) {
        Location feet = target.getLocation();
        return Math.abs(at.getX() - feet.getX()) <= 0.5 && Math.abs(at.getZ() - feet.getZ()) <= 0.5
                && at.getY() >= feet.getY() && at.getY() <= feet.getY() + 1.8;
    }
}
