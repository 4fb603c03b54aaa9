/*
 * Runs one server-wide class event at a time, using wall-clock millisecond timestamps for the end
 * and for the next automatic start. tick is driven by a repeating task. It auto-starts a random
 * event once the start time passes, ends an expired event, or otherwise buffs matching players.
 * start and stop can also be called directly. While an event is active, the two multiplier methods
 * return small per-class damage factors, and 1.0 otherwise. All state lives in memory only.
 */
package me.dallavo.game;

import java.util.Arrays;
import java.util.Random;
import java.util.stream.Collectors;

import me.dallavo.DallaVoPlugin;
import me.dallavo.PlayerClass;
import me.dallavo.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class ClassEventManager {
    private final DallaVoPlugin plugin;
    private final ClassManager classManager;
    private final Random random = new Random();
    /**
     * Null means no event is running. Every other method checks this first.
     */
    private DallaVoEvent activeEvent;
    private long endsAtMillis;
    /**
     * Set in the constructor and on every stop. The first automatic event therefore comes at least
     * the configured number of minutes after enable.
     */
    private long nextAutoStartMillis;

    public ClassEventManager(DallaVoPlugin plugin, ClassManager classManager) {
        this.plugin = plugin;
        this.classManager = classManager;
        scheduleNextAutoStart();
    }

    public void tick() {
        // When disabled, nothing advances: a running event neither pulses nor ends here, though
        // remainingSeconds keeps counting down.
        if (!plugin.getConfig().getBoolean("settings.class-events.enabled", true)) {
            return;
        }

        if (activeEvent == null) {
            // With auto-start off, the old start time is kept. Turning it back on after that time
            // has passed starts an event on the next tick.
            if (plugin.getConfig().getBoolean("settings.class-events.auto-start", true) && System.currentTimeMillis() >= nextAutoStartMillis) {
                start(randomEvent(), durationSeconds(), true);
            }
            return;
        }

        // Checked before pulsing, so no buffs are applied after the end time.
        if (System.currentTimeMillis() >= endsAtMillis) {
            stop(true);
            return;
        }

        // Effects last 50 ticks. With the 40-tick task period, consecutive pulses overlap and the
        // buff stays continuous.
        for (Player player : Bukkit.getOnlinePlayers()) {
            applyEventPulse(player);
        }
    }

    /**
     * Replaces any running event without calling stop, so no end message is sent and the next
     * auto-start is not rescheduled. Durations below 10 become 10: 5 gives 10,000 ms, 180 gives
     * 180,000 ms.
     */
    public void start(DallaVoEvent event, int durationSeconds, boolean announce) {
        activeEvent = event;
        endsAtMillis = System.currentTimeMillis() + Math.max(10, durationSeconds) * 1000L;
        if (announce) {
            Bukkit.broadcast(Text.color("&d&lClass Event: &f" + event.displayName() + " &7- " + event.description()));
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 0.8f, 1.15f);
            player.sendActionBar(Text.color("&d" + event.displayName() + " &7has begun."));
        }
    }

    /**
     * Always reschedules the next auto-start, even with no active event. The end message is sent
     * only if an event was actually running.
     */
    public void stop(boolean announce) {
        DallaVoEvent ended = activeEvent;
        activeEvent = null;
        endsAtMillis = 0L;
        scheduleNextAutoStart();
        if (announce && ended != null) {
            Bukkit.broadcast(Text.color("&7Class event ended: &f" + ended.displayName() + "&7."));
        }
    }

    public DallaVoEvent activeEvent() {
        return activeEvent;
    }

    /**
     * With 1,500 ms left, (1500 + 999) / 1000 gives 2; with exactly 1,000 ms it gives 1. The max
     * yields 0 once expired but before tick ends the event.
     */
    public long remainingSeconds() {
        if (activeEvent == null) {
            return 0L;
        }
        // Round up to whole seconds.
        return Math.max(0L, (endsAtMillis - System.currentTimeMillis() + 999L) / 1000L);
    }

    public String eventList() {
        return Arrays.stream(DallaVoEvent.values()).map(DallaVoEvent::configKey).collect(Collectors.joining(", "));
    }

    /**
     * This switch has no default, so a new event constant must be added here to compile. For
     * example, ECLIPSE_RIFT gives an Eclipse Knight 1.08.
     */
    public double outgoingMultiplier(PlayerClass playerClass) {
        if (activeEvent == null) {
            return 1.0;
        }
        return switch (activeEvent) {
            case BLOOD_MOON -> playerClass == PlayerClass.VAMPIRE || playerClass == PlayerClass.ASSASSIN ? 1.07 : 1.0;
            case FROSTFALL -> playerClass == PlayerClass.FROSTBORN ? 1.06 : 1.0;
            case STORMFRONT -> playerClass == PlayerClass.TEMPEST ? 1.06 : 1.0;
            case IRON_SIEGE -> playerClass == PlayerClass.TANK || playerClass == PlayerClass.WARDEN ? 1.04 : 1.0;
            case ARCANE_SURGE -> playerClass == PlayerClass.ALCHEMIST || playerClass == PlayerClass.PYROMANCER ? 1.05 : 1.0;
            case ECLIPSE_RIFT -> playerClass == PlayerClass.ECLIPSE_KNIGHT ? 1.08 : 1.0;
        };
    }

    /**
     * The default covers BLOOD_MOON and ARCANE_SURGE, which leave incoming damage at 1.0. For
     * example, ECLIPSE_RIFT cuts an Eclipse Knight's incoming damage to 0.92.
     */
    public double incomingMultiplier(PlayerClass playerClass) {
        if (activeEvent == null) {
            return 1.0;
        }
        return switch (activeEvent) {
            case FROSTFALL -> playerClass == PlayerClass.FROSTBORN ? 0.95 : 1.0;
            case STORMFRONT -> playerClass == PlayerClass.TEMPEST ? 0.96 : 1.0;
            case IRON_SIEGE -> playerClass == PlayerClass.TANK || playerClass == PlayerClass.WARDEN ? 0.94 : 1.0;
            case ECLIPSE_RIFT -> playerClass == PlayerClass.ECLIPSE_KNIGHT ? 0.92 : 1.0;
            default -> 1.0;
        };
    }

    /**
     * Called only from tick after the null check, so activeEvent is set here. Each effect is level
     * I (amplifier 0), lasts 50 ticks, and is marked ambient with particles hidden but the icon
     * shown. Players of non-matching classes get nothing. Particles spawn one block above the
     * feet.
     */
    private void applyEventPulse(Player player) {
        PlayerClass playerClass = classManager.getClass(player);
        Location center = player.getLocation().add(0.0, 1.0, 0.0);
        switch (activeEvent) {
            case BLOOD_MOON -> {
                if (playerClass == PlayerClass.VAMPIRE || playerClass == PlayerClass.ASSASSIN) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 50, 0, true, false, true));
                    player.getWorld().spawnParticle(Particle.WITCH, center, 8, 0.35, 0.55, 0.35, 0.01);
                    player.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, center, 3, 0.2, 0.2, 0.2, 0.01);
                }
            }
            case FROSTFALL -> {
                if (playerClass == PlayerClass.FROSTBORN) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 50, 0, true, false, true));
                    player.getWorld().spawnParticle(Particle.SNOWFLAKE, center, 12, 0.45, 0.55, 0.45, 0.01);
                }
            }
            case STORMFRONT -> {
                if (playerClass == PlayerClass.TEMPEST) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 50, 0, true, false, true));
                    player.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, center, 12, 0.45, 0.55, 0.45, 0.02);
                }
            }
            case IRON_SIEGE -> {
                if (playerClass == PlayerClass.TANK || playerClass == PlayerClass.WARDEN) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 50, 0, true, false, true));
                    player.getWorld().spawnParticle(Particle.CRIT, center, 8, 0.35, 0.45, 0.35, 0.01);
                }
            }
            case ARCANE_SURGE -> {
                if (playerClass == PlayerClass.ALCHEMIST || playerClass == PlayerClass.PYROMANCER) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 50, 0, true, false, true));
                    player.getWorld().spawnParticle(playerClass == PlayerClass.PYROMANCER ? Particle.FLAME : Particle.HAPPY_VILLAGER,
                        center, 10, 0.45, 0.45, 0.45, 0.02);
                }
            }
            case ECLIPSE_RIFT -> {
                if (playerClass == PlayerClass.ECLIPSE_KNIGHT) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 50, 0, true, false, true));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 50, 0, true, false, true));
                    player.getWorld().spawnParticle(Particle.SCULK_SOUL, center, 14, 0.45, 0.55, 0.45, 0.02);
                    player.getWorld().spawnParticle(Particle.PORTAL, center, 10, 0.35, 0.45, 0.35, 0.02);
                }
            }
        }
    }

    /**
     * A uniform pick that can repeat the previous event.
     */
    private DallaVoEvent randomEvent() {
        DallaVoEvent[] values = DallaVoEvent.values();
        return values[random.nextInt(values.length)];
    }

    /**
     * Defaults to 180 seconds; start then raises anything under 10.
     */
    private int durationSeconds() {
        return plugin.getConfig().getInt("settings.class-events.duration-seconds", 180);
    }

    private void scheduleNextAutoStart() {
        // Clamped to at least one minute. The default of 25 gives 1,500,000 ms, and the long
        // multiplier keeps large minute values from overflowing int.
        int minutes = Math.max(1, plugin.getConfig().getInt("settings.class-events.auto-every-minutes", 25));
        nextAutoStartMillis = System.currentTimeMillis() + minutes * 60_000L;
    }
}
