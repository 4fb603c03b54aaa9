// Stand-in for the Paper server API (not the real one).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Arrow extends AbstractArrow {
    public Arrow(Location location, ProjectileSource shooter) {
        super(location, shooter);
    }
}
