/*
 * Tracks each player's class and applies it. The class is read lazily from DataStore, a configured
 * starter class is set on first join, and class changes come with particles, sound and an
 * action-bar message. Per-class cooldowns and damage multipliers are read from and written to the
 * plugin config. tickPassives and tickHud walk all online players: passives are short potion
 * effects that last only if the method runs again before they expire, and the HUD reads timers
 * from CooldownManager. Any getClass lookup can itself save data, because a missing class is
 * filled in through setClass.
 */
package me.dallavo.game;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.dallavo.DallaVoPlugin;
import me.dallavo.PlayerClass;
import me.dallavo.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class ClassManager {
    private final DallaVoPlugin plugin;
    private final DataStore dataStore;
    private final Random random = new Random();

    public ClassManager(DallaVoPlugin plugin, DataStore dataStore) {
        this.plugin = plugin;
        this.dataStore = dataStore;
    }

    /**
     * If the store holds no class, this picks one and stores it silently through setClass. The
     * choice is a random class when settings.random-class-on-first-join is true (the default) and
     * the configured default class otherwise. So the first lookup for a new player shows
     * particles, plays a sound and rewrites data.yml.
     */
    public PlayerClass getClass(Player player) {
        PlayerClass current = dataStore.getClass(player.getUniqueId());
        if (current == null) {
            current = plugin.getConfig().getBoolean("settings.random-class-on-first-join", true)
                    ? randomClass()
                    : defaultClass();
            setClass(player, current, false);
        }
        return current;
    }

    /**
     * Does anything only for an online player with no stored class. It must run before anything
     * calls getClass for that player, because getClass would store a class and make hasClass true.
     * The starter class is always defaultClass; the random roll only chooses which essence potion
     * is handed out.
     */
    public void assignOnJoin(Player player, ItemFactory itemFactory) {
        if (player.isOnline() && !dataStore.hasClass(player.getUniqueId())) {
            PlayerClass defaultClass = defaultClass();
            setClass(player, defaultClass, false);
            if (plugin.getConfig().getBoolean("settings.give-random-class-potion-on-first-join", true)) {
                PlayerClass potionClass = randomClass();
                player.getInventory().addItem(itemFactory.classPotion(potionClass));
                Text.send(player, "&dA class essence rolled for you: &f" + potionClass.displayName() + "&d. Drink it to claim it.");
            }
            Text.send(player, "&8====================");
            Text.send(player, ClassDescriptions.theme(defaultClass) + "&lStarter class: &f" + defaultClass.displayName());
            Text.send(player, "&7Drink class essence potions to change class.");
            Text.send(player, "&7Use &f/classinfo &7to view abilities.");
            Text.send(player, "&8====================");
            // This replaces the action bar that setClass sent just before.
            player.sendActionBar(Text.color(ClassDescriptions.theme(defaultClass) + defaultClass.displayName() + " &7assigned."));
        }
    }

    /**
     * Goes through getClass, so a player with no stored class first gets one assigned and then has
     * it withdrawn. A player who already has the default class still receives a potion of it.
     */
    public void withdrawClass(Player player, ItemFactory itemFactory) {
        PlayerClass current = getClass(player);
        player.getInventory().addItem(itemFactory.classPotion(current));
        setClass(player, defaultClass(), false);
        Text.send(player, "&dWithdrew &f" + current.displayName() + " &dinto a class essence potion.");
    }

    /**
     * Saves to the store first, which rewrites data.yml on every call, and then shows the
     * feedback. With broadcast true the announcement goes to every player on the server.
     */
    public void setClass(Player player, PlayerClass playerClass, boolean broadcast) {
        dataStore.setClass(player.getUniqueId(), playerClass);
        player.getWorld().spawnParticle(Particle.ENCHANT, player.getLocation().add(0, 1.2, 0), 80, 0.8, 0.8, 0.8, 0.04);
        player.getWorld().spawnParticle(Particle.END_ROD, player.getLocation().add(0, 1.0, 0), 36, 0.55, 0.65, 0.55, 0.025);
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 0.75f, 1.25f);
        player.sendActionBar(Text.color(ClassDescriptions.theme(playerClass) + "Class: &f" + playerClass.displayName()));
        if (broadcast) {
            Bukkit.broadcast(Text.color(ClassDescriptions.theme(playerClass) + player.getName() + " reshaped their class into &f" + playerClass.displayName() + "&7."));
        }
    }

    /**
     * Draws uniformly from all classes except ECLIPSE_KNIGHT and HUMAN, rebuilding the list on
     * each call. At least one other class must exist, because nextInt(0) throws
     * IllegalArgumentException.
     */
    public PlayerClass randomClass() {
        List<PlayerClass> classes = Arrays.stream(PlayerClass.values())
                .filter(playerClass -> playerClass != PlayerClass.ECLIPSE_KNIGHT && playerClass != PlayerClass.HUMAN)
                .toList();
        return classes.get(random.nextInt(classes.size()));
    }

    public PlayerClass defaultClass() {
        // A config value that PlayerClass.parse rejects falls back to HUMAN.
        return PlayerClass.parse(plugin.getConfig().getString("settings.default-class", "human")).orElse(PlayerClass.HUMAN);
    }

    /**
     * For a class whose configKey is "tank" and ability 2, the path is
     * "classes.tank.cooldowns.ability2" with a fallback of 60. Ability 1 falls back to 30, and any
     * other number falls back to 60.
     */
    public int cooldown(PlayerClass playerClass, int abilityNumber) {
        String path = "classes." + playerClass.configKey() + ".cooldowns.ability" + abilityNumber;
        return plugin.getConfig().getInt(path, abilityNumber == 1 ? 30 : 60);
    }

    public double incomingMultiplier(PlayerClass playerClass) {
        return plugin.getConfig().getDouble("classes." + playerClass.configKey() + ".incoming-damage-multiplier", 1.0);
    }

    public double outgoingMultiplier(PlayerClass playerClass) {
        return plugin.getConfig().getDouble("classes." + playerClass.configKey() + ".outgoing-damage-multiplier", 1.0);
    }

    /**
     * Any direction other than "incoming" (case-insensitive) writes the outgoing multiplier. The
     * config is saved to disk immediately.
     */
    public void setDamageMultiplier(PlayerClass playerClass, String direction, double value) {
        String name = direction.equalsIgnoreCase("incoming") ? "incoming-damage-multiplier" : "outgoing-damage-multiplier";
        plugin.getConfig().set("classes." + playerClass.configKey() + "." + name, value);
        plugin.saveConfig();
    }

    public void setCooldown(PlayerClass playerClass, int abilityNumber, int seconds) {
        plugin.getConfig().set("classes." + playerClass.configKey() + ".cooldowns.ability" + abilityNumber, seconds);
        plugin.saveConfig();
    }

    public void tickPassives() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getGameMode() == GameMode.SPECTATOR || player.isDead()) {
                continue;
            }
            PlayerClass playerClass = getClass(player);
            switch (playerClass) {
                case TANK -> {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 45, 0, true, false, true));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 45, 0, true, false, true));
                }
                case SPEEDSTER -> {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 45, 1, true, false, true));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 45, 0, true, false, true));
                }
                case PYROMANCER -> {
                    // Puts out fire on every pass, on top of the fire resistance.
                    player.setFireTicks(0);
                    player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 45, 0, true, false, true));
                }
                // Night vision gets 260 ticks (13 s) instead of the 45 used elsewhere.
                case WARDEN -> player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 260, 0, true, false, true));
                case ALCHEMIST -> player.addPotionEffect(new PotionEffect(PotionEffectType.LUCK, 45, 0, true, false, true));
                case TEMPEST -> player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 45, 0, true, false, true));
                case BERSERKER -> {
                    // 8.0 health is four hearts, so Strength applies only at or below that.
                    if (player.getHealth() <= 8.0) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 45, 0, true, false, true));
                    }
                }
                case PHANTOM -> player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 45, 0, true, false, true));
                case DRUID -> {
                    // This is the block one below the player's feet location. Matching names that
                    // contain "LEAVES" covers every leaf type.
                    Material block = player.getLocation().subtract(0, 1, 0).getBlock().getType();
                    if (block == Material.GRASS_BLOCK || block == Material.MOSS_BLOCK || block.name().contains("LEAVES")) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 45, 0, true, false, true));
                    }
                }
                case ECLIPSE_KNIGHT -> player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 45, 0, true, false, true));
                // HUMAN, and any class not listed, gets no passive.
                default -> {
                }
            }
        }
    }

    /**
     * Overwrites the action bar each pass for every living, non-spectator player. remainingSeconds
     * rounds up, so 1500 ms left shows "2s", and "READY" appears only once no time remains.
     */
    public void tickHud(CooldownManager cooldownManager) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.isDead() || player.getGameMode() == GameMode.SPECTATOR) {
                continue;
            }
            PlayerClass playerClass = getClass(player);
            long ability1 = cooldownManager.remainingSeconds(player.getUniqueId(), playerClass, 1);
            long ability2 = cooldownManager.remainingSeconds(player.getUniqueId(), playerClass, 2);
            String first = ability1 <= 0 ? "&aREADY" : "&c" + ability1 + "s";
            String second = ability2 <= 0 ? "&aREADY" : "&c" + ability2 + "s";
            player.sendActionBar(Text.color(ClassDescriptions.theme(playerClass) + "\u2694 " + playerClass.abilityName(1) + ": " + first
                    + " &8| " + ClassDescriptions.accent(playerClass) + "\u2726 " + playerClass.abilityName(2) + ": " + second));
        }
    }

    /**
     * Lists every enum constant, including HUMAN and ECLIPSE_KNIGHT, in declaration order,
     * lower-cased with the default locale.
     */
    public String classList() {
        return String.join(", ", Arrays.stream(PlayerClass.values())
                .map(playerClass -> playerClass.name().toLowerCase())
                .toList());
    }

    /**
     * True only when each player's stored trust set contains the other.
     */
    public boolean mutuallyTrust(UUID first, UUID second) {
        return dataStore.trusts(first, second) && dataStore.trusts(second, first);
    }

    /**
     * Caps health at the MAX_HEALTH attribute value, or at 20.0 when the attribute is absent.
     * Example: health 15, amount 10, max 20 gives 20.
     */
    public void heal(Player player, double amount) {
        player.setHealth(Math.min(player.getAttribute(Attribute.MAX_HEALTH) == null
                ? 20.0 : player.getAttribute(Attribute.MAX_HEALTH).getValue(), player.getHealth() + amount));
    }

    /**
     * Spawns 24 single particles spaced 15 degrees apart on a circle of radius 1.4 blocks, 0.15
     * above the feet. At i = 6 the angle is π/2, so the offset is (0, 0, 1.4).
     */
    public void ring(Player player, Particle particle) {
        Location location = player.getLocation().add(0, 0.15, 0);
        for (int i = 0; i < 24; i++) {
            double angle = Math.PI * 2 * i / 24;
            location.getWorld().spawnParticle(particle, location.clone().add(Math.cos(angle) * 1.4, 0, Math.sin(angle) * 1.4), 1, 0, 0, 0, 0);
        }
    }
}
