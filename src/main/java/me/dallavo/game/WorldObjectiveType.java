/*
 * Lists the objective kinds. Each constant bundles a display name, a description, an icon
 * material, a particle, a sound and a potion effect, and the manager uses these for broadcasts,
 * visual effects and rewards. Each constant's name also supplies its config key and lets text
 * input be parsed back to a constant, so renaming a constant changes both the config path and the
 * accepted input.
 */
package me.dallavo.game;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.potion.PotionEffectType;

public enum WorldObjectiveType {
    CLASS_SHRINE("Class Shrine", "Capture for a class reroll and potion fragments.", Material.BEACON,
            Particle.ENCHANT, Sound.BLOCK_BEACON_ACTIVATE, PotionEffectType.REGENERATION),
    BLOOD_ALTAR("Blood Altar", "Capture for combat buffs and crimson fragments.", Material.REDSTONE_BLOCK,
            Particle.DAMAGE_INDICATOR, Sound.ENTITY_WITHER_SPAWN, PotionEffectType.STRENGTH),
    STORM_TOWER("Storm Tower", "Capture for speed, storm cores, and reroll fuel.", Material.LIGHTNING_ROD,
            Particle.ELECTRIC_SPARK, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, PotionEffectType.SPEED),
    FROZEN_TEMPLE("Frozen Temple", "Capture for frost materials and defensive buffs.", Material.BLUE_ICE,
            Particle.SNOWFLAKE, Sound.BLOCK_GLASS_BREAK, PotionEffectType.RESISTANCE),
    ECLIPSE_PORTAL("Eclipse Portal", "Capture for rare eclipse materials and event pressure.",
            Material.REINFORCED_DEEPSLATE, Particle.SCULK_SOUL,
            Sound.ENTITY_WARDEN_SONIC_CHARGE, PotionEffectType.DARKNESS);

    private final String displayName;
    private final String description;
    private final Material icon;
    private final Particle particle;
    private final Sound sound;
    /**
     * The effect applied to the capturing player. Its strength is decided by the manager, not
     * stored here.
     */
    private final PotionEffectType buff;

    WorldObjectiveType(String displayName, String description, Material icon, Particle particle,
            Sound sound, PotionEffectType buff) {
        this.displayName = displayName;
        this.description = description;
        this.icon = icon;
        this.particle = particle;
        this.sound = sound;
        this.buff = buff;
    }

    public String displayName() { return displayName; }
    public String description() { return description; }
    public Material icon() { return icon; }
    public Particle particle() { return particle; }
    public Sound sound() { return sound; }
    public PotionEffectType buff() { return buff; }

    /**
     * Example: STORM_TOWER becomes storm_tower, which is used as a segment of the config path for
     * locations.
     */
    public String configKey() { return name().toLowerCase(Locale.ROOT); }

    public static Optional<WorldObjectiveType> parse(String raw) {
        // Matching ignores case and accepts hyphens, so "storm-tower" resolves to STORM_TOWER. Any
        // other text gives an empty Optional, and raw must not be null.
        String normalized = raw.toUpperCase(Locale.ROOT).replace("-", "_");
        return Arrays.stream(values()).filter(type -> type.name().equals(normalized)).findFirst();
    }
}
