/*
 * Runs a timed capture-point event. While idle, it waits for a scheduled time and then starts a
 * randomly chosen objective at a configured location. While an objective is active, each call to
 * tick draws particles and updates capture progress from the living players within a radius. A
 * lone player builds progress, several players contest it, and an empty area lets it decay.
 * Reaching the required time rewards that player and ends the objective, and running out of active
 * time also ends it. The fields hold the shared state, settings are read from the plugin config on
 * every use, and stop always schedules the next start.
 */
package me.dallavo.game;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import me.dallavo.DallaVoPlugin;
import me.dallavo.PlayerClass;
import me.dallavo.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;

public final class WorldObjectiveManager {
    private final DallaVoPlugin plugin;
    private final ItemFactory itemFactory;
    private final Random random = new Random();
    /**
     * Null means no objective is running, and the location and capture fields below only matter
     * while it is non-null.
     */
    private WorldObjectiveType activeType;
    private Location activeLocation;
    /**
     * The player whose progress captureTicks holds. It is kept after decay, so if the same player
     * returns they resume from what is left.
     */
    private UUID capturingPlayer;
    /**
     * Progress is counted in game ticks, with 20 added per capture step, so each call to tick
     * counts as one second.
     */
    private int captureTicks;
    private long endsAtMillis;
    private long nextStartMillis;

    public WorldObjectiveManager(DallaVoPlugin plugin, ItemFactory itemFactory) {
        this.plugin = plugin;
        this.itemFactory = itemFactory;
        // Scheduling here means the first automatic start waits a full interval after construction
        // rather than firing at once.
        scheduleNext();
    }

    public void tick() {
        if (!plugin.getConfig().getBoolean("settings.world-objectives.enabled", true)) return;
        if (activeType == null) {
            if (plugin.getConfig().getBoolean("settings.world-objectives.auto-start", true)
                    && System.currentTimeMillis() >= nextStartMillis) {
                start(randomType());
            }
            return;
        }
        // Expiry is checked before pulse and capture, so an objective whose time is up can no
        // longer be captured in that same call.
        if (System.currentTimeMillis() >= endsAtMillis) {
            stop(true);
            return;
        }
        pulse();
        tickCapture();
    }

    public void start(WorldObjectiveType type) {
        activeType = type;
        activeLocation = locationFor(type);
        capturingPlayer = null;
        captureTicks = 0;
        // With the default of 420 seconds, the objective lasts 7 minutes. Multiplying by 1000L
        // keeps the arithmetic in long.
        endsAtMillis = System.currentTimeMillis()
                + plugin.getConfig().getInt("settings.world-objectives.active-seconds", 420) * 1000L;
        Bukkit.broadcast(Text.color("&d&lWorld Objective: &f" + type.displayName()
                + " &7is active at &f" + coords(activeLocation) + "&7."));
        Bukkit.broadcast(Text.color("&7" + type.description()));
        activeLocation.getWorld().playSound(activeLocation, type.sound(), 2.0f, 1.0f);
    }

    public void stop(boolean announce) {
        WorldObjectiveType old = activeType;
        activeType = null;
        activeLocation = null;
        capturingPlayer = null;
        captureTicks = 0;
        // Rescheduling from the stop time means the interval between objectives counts from when
        // the last one ended.
        scheduleNext();
        // Callers pass false after a capture because reward already broadcast the result.
        if (announce && old != null) {
            Bukkit.broadcast(Text.color("&7World objective ended: &f" + old.displayName() + "&7."));
        }
    }

    public boolean isActive() { return activeType != null; }

    public WorldObjectiveType activeType() { return activeType; }

    public Location activeLocation() { return activeLocation; }

    public int progressPercent() {
        int needed = captureSeconds() * 20;
        if (needed <= 0) return 0;
        // Example: with 35 capture seconds, 700 ticks are needed, and 240 ticks gives 34%. The min
        // caps the display at 100 even if progress overshoots.
        return Math.min(100, (int) Math.round(captureTicks * 100.0 / needed));
    }

    public long remainingSeconds() {
        if (activeType == null) return 0;
        // Adding 999 before dividing rounds up, so 1500 ms left shows as 2 seconds. Once the end
        // has passed, the negative result clamps to 0.
        return Math.max(0, (endsAtMillis - System.currentTimeMillis() + 999L) / 1000L);
    }

    public String objectiveList() {
        return Arrays.stream(WorldObjectiveType.values())
                .map(WorldObjectiveType::configKey)
                .collect(Collectors.joining(", "));
    }

    public void setLocation(WorldObjectiveType type, Location location) {
        String root = "settings.world-objectives.locations." + type.configKey();
        // Only block coordinates are stored, so locationFor later places the objective at the
        // block's corner. The config is saved to disk straight away.
        plugin.getConfig().set(root + ".world", location.getWorld().getName());
        plugin.getConfig().set(root + ".x", location.getBlockX());
        plugin.getConfig().set(root + ".y", location.getBlockY());
        plugin.getConfig().set(root + ".z", location.getBlockZ());
        plugin.saveConfig();
    }

    private void tickCapture() {
        List<Player> nearby = playersInRadius();
        if (nearby.isEmpty()) {
            // With nobody present, progress drops by one second's worth per step until it reaches
            // zero.
            captureTicks = Math.max(0, captureTicks - 20);
            return;
        }
        if (nearby.size() > 1) {
            nearby.forEach(player -> player.sendActionBar(Text.color("&c" + activeType.displayName()
                    + " contested &8| &f" + progressPercent() + "%")));
            // Contesting drains progress more slowly than an empty area, 8 ticks per step instead
            // of 20.
            captureTicks = Math.max(0, captureTicks - 8);
            return;
        }
        Player player = nearby.getFirst();
        // A different lone player takes over and restarts from zero rather than inheriting the
        // previous player's progress.
        if (!player.getUniqueId().equals(capturingPlayer)) {
            capturingPlayer = player.getUniqueId();
            captureTicks = 0;
        }
        captureTicks += 20;
        player.sendActionBar(Text.color("&dCapturing " + activeType.displayName()
                + " &8| &f" + progressPercent() + "%"));
        // Example: with 35 capture seconds, 35 uncontested steps reach the 700 ticks needed.
        if (captureTicks >= captureSeconds() * 20) {
            reward(player);
            // Stop must come after reward, because reward reads activeType and stop sets it to
            // null.
            stop(false);
        }
    }

    private void reward(Player player) {
        Bukkit.broadcast(Text.color("&d" + player.getName() + " captured &f"
                + activeType.displayName() + "&d."));
        // 1800 ticks is 90 seconds. The amplifier is 1, effect level II, for every type except the
        // eclipse portal, which gets level I.
        player.addPotionEffect(new PotionEffect(activeType.buff(), 1800,
                activeType == WorldObjectiveType.ECLIPSE_PORTAL ? 0 : 1, true, true, true));
        player.getInventory().addItem(potionFragment(activeType));
        player.getInventory().addItem(objectiveMaterial(activeType));
        // The class shrine always gives a randomizer, and every other type gives one with a 35%
        // chance.
        if (activeType == WorldObjectiveType.CLASS_SHRINE || random.nextDouble() < 0.35) {
            player.getInventory().addItem(itemFactory.randomizer());
        }
        if (activeType == WorldObjectiveType.ECLIPSE_PORTAL) {
            player.getInventory().addItem(itemFactory.classPotion(PlayerClass.ECLIPSE_KNIGHT));
        }
        player.getWorld().spawnParticle(Particle.FIREWORK,
                player.getLocation().add(0, 1, 0), 90, 0.8, 0.9, 0.8, 0.08);
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.8f, 1.1f);
    }

    private void pulse() {
        activeLocation.getWorld().spawnParticle(activeType.particle(),
                activeLocation.clone().add(0, 1.2, 0), 35, 3.0, 1.5, 3.0, 0.04);
        // Places 48 evenly spaced particles on a circle of the capture radius just above ground,
        // outlining the area where players count.
        for (int i = 0; i < 48; i++) {
            double angle = Math.PI * 2 * i / 48;
            activeLocation.getWorld().spawnParticle(activeType.particle(),
                    activeLocation.clone().add(Math.cos(angle) * radius(), 0.15, Math.sin(angle) * radius()),
                    1, 0, 0, 0, 0);
        }
    }

    private List<Player> playersInRadius() {
        // Taking players from the objective's own world keeps the distance check within a single
        // world.
        return activeLocation.getWorld().getPlayers().stream()
                .filter(player -> !player.isDead())
                .filter(player -> player.getLocation().distanceSquared(activeLocation) <= radius() * radius())
                .sorted(Comparator.comparingDouble(player -> player.getLocation().distanceSquared(activeLocation)))
                .toList();
    }

    private Location locationFor(WorldObjectiveType type) {
        String root = "settings.world-objectives.locations." + type.configKey();
        World world = Bukkit.getWorld(plugin.getConfig().getString(root + ".world", "world"));
        // An unknown world name falls back to the first loaded world. A missing x coordinate falls
        // back to that world's spawn.
        if (world == null) world = Bukkit.getWorlds().getFirst();
        if (!plugin.getConfig().contains(root + ".x")) return world.getSpawnLocation();
        return new Location(world, plugin.getConfig().getDouble(root + ".x"),
                plugin.getConfig().getDouble(root + ".y"),
                plugin.getConfig().getDouble(root + ".z"));
    }

    private ItemStack potionFragment(WorldObjectiveType type) {
        ItemStack item = new ItemStack(Material.AMETHYST_SHARD, 3);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.color("&d" + type.displayName() + " Potion Fragment"));
        meta.lore(Text.colorList(List.of("&7A volatile fragment from a captured objective.",
                "&7Use in future class crafting recipes.")));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack objectiveMaterial(WorldObjectiveType type) {
        // The switch has no default branch, so adding an enum constant requires a new case here
        // before the code compiles.
        Material material = switch (type) {
            case CLASS_SHRINE -> Material.ECHO_SHARD;
            case BLOOD_ALTAR -> Material.REDSTONE_BLOCK;
            case STORM_TOWER -> Material.LIGHTNING_ROD;
            case FROZEN_TEMPLE -> Material.BLUE_ICE;
            case ECLIPSE_PORTAL -> Material.RECOVERY_COMPASS;
        };
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.color("&d" + type.displayName() + " Core"));
        meta.lore(Text.colorList(List.of("&7Exclusive crafting material from world objectives.")));
        item.setItemMeta(meta);
        return item;
    }

    private WorldObjectiveType randomType() {
        WorldObjectiveType[] values = WorldObjectiveType.values();
        return values[random.nextInt(values.length)];
    }

    private double radius() {
        return plugin.getConfig().getDouble("settings.world-objectives.radius", 8.0);
    }

    private int captureSeconds() {
        // Capture time is at least 5 seconds, which also keeps the divisor in progressPercent
        // positive.
        return Math.max(5, plugin.getConfig().getInt("settings.world-objectives.capture-seconds", 35));
    }

    private void scheduleNext() {
        // The interval is at least one minute, with a default of 18.
        int minutes = Math.max(1, plugin.getConfig().getInt("settings.world-objectives.auto-every-minutes", 18));
        nextStartMillis = System.currentTimeMillis() + minutes * 60_000L;
    }

    private String coords(Location location) {
        return location.getWorld().getName() + " " + location.getBlockX() + " "
                + location.getBlockY() + " " + location.getBlockZ();
    }
}
