// Stand-in for the Paper server API (not the real one): whatever can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
