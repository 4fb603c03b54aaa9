/*
 * Defines a fixed set of six events, each with a display name, a description and an icon material.
 * configKey and parse convert between a constant and lower-case text.
 */
package me.dallavo.game;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.Material;

public enum DallaVoEvent {
    BLOOD_MOON("Blood Moon", "Vampire and Assassin pressure rises.", Material.REDSTONE),
    FROSTFALL("Frostfall", "Frostborn control gets sharper and the arena chills.", Material.BLUE_ICE),
    STORMFRONT("Stormfront", "Tempest mobility and lightning pressure surge.", Material.TRIDENT),
    IRON_SIEGE("Iron Siege", "Tank and Warden frontlines harden.", Material.SHIELD),
    ARCANE_SURGE("Arcane Surge", "Alchemist and Pyromancer utility becomes louder.", Material.BLAZE_POWDER),
    ECLIPSE_RIFT("Eclipse Rift", "Eclipse Knights awaken and gravity bends.", Material.ECHO_SHARD);

    private final String displayName;
    private final String description;
    private final Material icon;

    DallaVoEvent(String displayName, String description, Material icon) {
        this.displayName = displayName;
        this.description = description;
        this.icon = icon;
    }

    public String displayName() {
        return displayName;
    }

    public String description() {
        return description;
    }

    public Material icon() {
        return icon;
    }

    /**
     * IRON_SIEGE becomes "iron_siege". The underscore is kept, so parse accepts the result again.
     */
    public String configKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matching ignores case and treats hyphens as underscores, so "blood-moon" returns BLOOD_MOON.
     * Unknown text gives an empty Optional, and null input throws NullPointerException.
     */
    public static Optional<DallaVoEvent> parse(String input) {
        String normalized = input.toUpperCase(Locale.ROOT).replace("-", "_");
        return Arrays.stream(values()).filter(event -> event.name().equals(normalized)).findFirst();
    }
}
