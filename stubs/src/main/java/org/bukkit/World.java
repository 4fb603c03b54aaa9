// Stand-in for the Paper server API (not the real one): one flat world, grass at y 63, stone below, air above, and the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class World {
    private final String name;
    private final Map<List<Integer>, Material> placed = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material typeAt(int x, int y, int z) {
        return placed.getOrDefault(List.of(x, y, z), y > 63 ? Material.AIR : y == 63 ? Material.GRASS_BLOCK : Material.STONE);
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        placed.put(List.of(x, y, z), type);
    }

    /** Live list: entities add themselves when made and leave when removed. */
    public List<Entity> getEntities() {
        return entities;
    }

    public List<Player> getPlayers() {
        return entities.stream().filter(e -> e instanceof Player player && player.isOnline()).map(e -> (Player) e).toList();
    }

    /**
     * The spread argument is ignored here, so the arrow flies exactly along the direction, while
     * Bukkit scatters it randomly by spread.
     */
    public Arrow spawnArrow(Location location, Vector direction, float speed, float spread) {
        Arrow arrow = new Arrow(location, null);
        arrow.setVelocity(direction.clone().normalize().multiply(speed));
        return arrow;
    }

    /**
     * Empty here, while Bukkit shows the particles to nearby players.
     */
    public void spawnParticle(Particle particle, Location location, int count) {}

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {}

    public void playSound(Location location, Sound sound, float volume, float pitch) {}

    public void strikeLightningEffect(Location location) {}
}
