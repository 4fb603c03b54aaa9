/*
 * Defines the fifteen playable classes. Each carries a display name, an icon material, a color and
 * the names of its two abilities. The constant name doubles as the lowercase config key and as the
 * input that parse accepts. Colors are not unique: TANK and BERSERKER share red, and HUMAN and
 * TEMPEST share white.
 */
package me.dallavo;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.Color;
import org.bukkit.Material;

public enum PlayerClass {
    HUMAN("Human", Material.PLAYER_HEAD, Color.WHITE, "Adrenaline", "Second Wind"),
    TANK("Tank", Material.SHIELD, Color.RED, "Bulwark Guard", "Seismic Slam"),
    SPEEDSTER("Speedster", Material.FEATHER, Color.AQUA, "Phase Dash", "Afterimage"),
    ASSASSIN("Assassin", Material.NETHERITE_SWORD, Color.PURPLE, "Shadow Step", "Death Mark"),
    ARCHER("Archer", Material.BOW, Color.LIME, "Volley", "Grapple Shot"),
    PYROMANCER("Pyromancer", Material.BLAZE_POWDER, Color.ORANGE, "Fire Nova", "Flame Trail"),
    FROSTBORN("Frostborn", Material.BLUE_ICE, Color.BLUE, "Ice Prison", "Glacial Guard"),
    VAMPIRE("Vampire", Material.REDSTONE, Color.MAROON, "Blood Siphon", "Bat Swarm"),
    WARDEN("Warden", Material.SCULK_CATALYST, Color.TEAL, "Sonic Boom", "Deep Roar"),
    ALCHEMIST("Alchemist", Material.BREWING_STAND, Color.GREEN, "Healing Mist", "Toxic Cloud"),
    TEMPEST("Tempest", Material.TRIDENT, Color.WHITE, "Lightning Lunge", "Storm Cage"),
    BERSERKER("Berserker", Material.NETHERITE_AXE, Color.RED, "Rage Cleave", "Blood Rush"),
    PHANTOM("Phantom", Material.ENDER_PEARL, Color.PURPLE, "Blink Strike", "Decoy Veil"),
    DRUID("Druid", Material.MOSS_BLOCK, Color.GREEN, "Thorn Snare", "Wild Bloom"),
    ECLIPSE_KNIGHT("Eclipse Knight", Material.ECHO_SHARD, Color.BLACK, "Eclipse Slash", "Gravity Well");

    private final String displayName;
    private final Material icon;
    private final Color color;
    private final String abilityOne;
    private final String abilityTwo;

    PlayerClass(String displayName, Material icon, Color color, String abilityOne, String abilityTwo) {
        this.displayName = displayName;
        this.icon = icon;
        this.color = color;
        this.abilityOne = abilityOne;
        this.abilityTwo = abilityTwo;
    }

    public String displayName() {
        return displayName;
    }

    public Material icon() {
        return icon;
    }

    public Color color() {
        return color;
    }

    /**
     * Keeps underscores, so ECLIPSE_KNIGHT gives "eclipse_knight", and parse of that key returns
     * the same constant.
     */
    public String configKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Only slot 1 selects ability one. Any other value, such as 0 or 3, returns ability two.
     */
    public String abilityName(int slot) {
        return slot == 1 ? abilityOne : abilityTwo;
    }

    /**
     * Case-insensitive, and hyphens become underscores, so "eclipse-knight" matches
     * ECLIPSE_KNIGHT. Spaces are not converted, so "eclipse knight" gives an empty Optional. A
     * null argument throws NullPointerException at toUpperCase.
     */
    public static Optional<PlayerClass> parse(String raw) {
        String normalized = raw.toUpperCase(Locale.ROOT).replace("-", "_");
        return Arrays.stream(values()).filter(playerClass -> playerClass.name().equals(normalized)).findFirst();
    }
}
