/*
 * Holds fixed display text per class: two '&' color codes, a passive blurb and two ability blurbs.
 * combatLore combines this text with live cooldowns and damage multipliers from ClassManager into
 * a twelve-line lore list. Every switch is an exhaustive switch expression over PlayerClass with
 * no default. Adding a class constant therefore fails compilation until each switch has a case for
 * it.
 */
package me.dallavo.game;

import java.util.List;

import me.dallavo.PlayerClass;

public final class ClassDescriptions {
    /**
     * Private so the static-only helper cannot be instantiated.
     */
    private ClassDescriptions() {
    }

    /**
     * Primary color code, used for the lore header and the Ability 2 label. Codes repeat across
     * classes; TANK and BERSERKER both return "&c".
     */
    public static String theme(PlayerClass playerClass) {
        return switch (playerClass) {
            case HUMAN -> "&f";
            case TANK -> "&c";
            case SPEEDSTER -> "&b";
            case ASSASSIN -> "&5";
            case ARCHER -> "&2";
            case PYROMANCER -> "&6";
            case FROSTBORN -> "&9";
            case VAMPIRE -> "&4";
            case WARDEN -> "&3";
            case ALCHEMIST -> "&a";
            case TEMPEST -> "&f";
            case BERSERKER -> "&c";
            case PHANTOM -> "&5";
            case DRUID -> "&a";
            case ECLIPSE_KNIGHT -> "&8";
        };
    }

    /**
     * Secondary color code, used for the "PvP Role" tag and the Ability 1 label.
     */
    public static String accent(PlayerClass playerClass) {
        return switch (playerClass) {
            case HUMAN -> "&7";
            case TANK -> "&6";
            case SPEEDSTER -> "&f";
            case ASSASSIN -> "&d";
            case ARCHER -> "&a";
            case PYROMANCER -> "&c";
            case FROSTBORN -> "&b";
            case VAMPIRE -> "&c";
            case WARDEN -> "&8";
            case ALCHEMIST -> "&e";
            case TEMPEST -> "&b";
            case BERSERKER -> "&4";
            case PHANTOM -> "&d";
            case DRUID -> "&2";
            case ECLIPSE_KNIGHT -> "&5";
        };
    }

    /**
     * These figures are string literals. They are not read from configuration or ClassManager, so
     * editing balance values elsewhere leaves this text unchanged.
     */
    public static String passive(PlayerClass playerClass) {
        return switch (playerClass) {
            case HUMAN -> "Baseline: no class gimmick, stable damage, survives by pure mechanics.";
            case TANK -> "Bulwark body: reduced incoming damage, resistance pulses, slower movement.";
            case SPEEDSTER -> "Momentum: permanent speed pressure and jump control.";
            case ASSASSIN -> "Backstab: rear melee hits deal bonus burst damage.";
            case ARCHER -> "Deadeye: arrows hit harder and reveal sharp crit trails.";
            case PYROMANCER -> "Cinderborn: fire immunity and burning melee pressure.";
            case FROSTBORN -> "Permafrost: melee hits chill enemies and break their tempo.";
            case VAMPIRE -> "Blood Hunger: heals from damage dealt, capped to prevent drain spam.";
            case WARDEN -> "Deep Sense: night vision and strong brawler durability.";
            case ALCHEMIST -> "Catalyst Mind: support aura, safer sustain, and potion utility.";
            case TEMPEST -> "Stormstep: reduced fall damage and high-mobility engages.";
            case BERSERKER -> "Pain Engine: lower health increases melee pressure, but you are easier to punish.";
            case PHANTOM -> "Slipstream: taking damage gives a short speed burst for evasive duels.";
            case DRUID -> "Living Ground: grass, moss, and leaves pulse small regeneration.";
            case ECLIPSE_KNIGHT -> "Eventborn Eclipse: dark resistance aura, strongest during class events.";
        };
    }

    /**
     * The name before each colon repeats the ability name from PlayerClass.abilityName(1). Both
     * must be edited together to stay consistent.
     */
    public static String abilityOne(PlayerClass playerClass) {
        return switch (playerClass) {
            case HUMAN -> "Adrenaline: 0 damage, short Speed burst for clean repositioning.";
            case TANK -> "Bulwark Guard: shield dome, Resistance, ally guard, enemy Weakness.";
            case SPEEDSTER -> "Phase Dash: dash trail with rapid wind pulses and chip damage.";
            case ASSASSIN -> "Shadow Step: blink behind target, 3.0 damage, Weakness setup.";
            case ARCHER -> "Volley: 5 arrows at 3.0 each plus delayed arrow rain.";
            case PYROMANCER -> "Fire Nova: four expanding flame pulses, 1.7 damage each, ignite.";
            case FROSTBORN -> "Ice Prison: ice trap, Slowness, Weakness, delayed frost spike.";
            case VAMPIRE -> "Blood Siphon: 3.5 drain plus lingering blood pulses and healing.";
            case WARDEN -> "Sonic Boom: 7.5 line damage plus delayed echo burst.";
            case ALCHEMIST -> "Healing Mist: self/ally heal plus lingering healing cloud.";
            case TEMPEST -> "Lightning Lunge: dash, 4.5 shock, delayed electric snap.";
            case BERSERKER -> "Rage Cleave: 6.0 cone slash, knockback, follow-up rage pulses.";
            case PHANTOM -> "Blink Strike: blink hit for 4.5 plus delayed phantom pop.";
            case DRUID -> "Thorn Snare: 3.0 root, Weakness, and pulsing thorn field.";
            case ECLIPSE_KNIGHT -> "Eclipse Slash: 7.0 line hit, Darkness, delayed eclipse burst.";
        };
    }

    /**
     * Pairs with abilityName(2) in the same way. Zero-damage abilities state "0 damage"
     * explicitly.
     */
    public static String abilityTwo(PlayerClass playerClass) {
        return switch (playerClass) {
            case HUMAN -> "Second Wind: heals 4.0 and clears small slows for a fair reset.";
            case TANK -> "Seismic Slam: three shockwaves, 2.1 damage each, Slowness.";
            case SPEEDSTER -> "Afterimage: invisibility, Speed, reveal pulse, slowing wind field.";
            case ASSASSIN -> "Death Mark: 6.5 damage, Wither, Glow, delayed 3.0 detonation.";
            case ARCHER -> "Grapple Shot: 0 damage, mobility leap with slow falling.";
            case PYROMANCER -> "Flame Trail: fire-tick damage over time while you sprint.";
            case FROSTBORN -> "Glacial Guard: Resistance, Regen, frost pulses that slow enemies.";
            case VAMPIRE -> "Bat Swarm: Speed, Regen, Weakness pulses, dark escape burst.";
            case WARDEN -> "Deep Roar: three roar pulses with damage, Blindness, Slowness.";
            case ALCHEMIST -> "Toxic Cloud: lingering poison cloud plus Weakness.";
            case TEMPEST -> "Storm Cage: four electric pulses, Levitation, lightning visuals.";
            case BERSERKER -> "Blood Rush: 0 damage, Speed + Strength, but risky incoming damage.";
            case PHANTOM -> "Decoy Veil: 0 damage, invisibility, smoke clone burst, reveals nearby enemies.";
            case DRUID -> "Wild Bloom: heals self 5.0, allies 3.0, pushes enemies away.";
            case ECLIPSE_KNIGHT -> "Gravity Well: vortex pulses, pull, Slowness, then 4.0 collapse.";
        };
    }

    /**
     * Layout: header, passive, a spacer, three lines per ability (label, blurb, cooldown), another
     * spacer, then the incoming and outgoing multipliers. The "&8" lines carry only a color code
     * and act as blank separators. Cooldowns and multipliers are fetched on each call, so rebuilt
     * lore reflects current values. A double such as 0.9 prints as "0.9x". List.of returns an
     * unmodifiable list, so callers must copy it before appending lines.
     */
    public static List<String> combatLore(PlayerClass playerClass, ClassManager classManager) {
        String theme = theme(playerClass);
        String accent = accent(playerClass);
        return List.of(
            theme + "&l" + playerClass.displayName() + " &8| " + accent + "PvP Role",
            "&7" + passive(playerClass),
            "&8",
            accent + "Ability 1: &f" + playerClass.abilityName(1),
            "&7" + abilityOne(playerClass),
            "&8Cooldown: &f" + classManager.cooldown(playerClass, 1) + "s",
            theme + "Ability 2: &f" + playerClass.abilityName(2),
            "&7" + abilityTwo(playerClass),
            "&8Cooldown: &f" + classManager.cooldown(playerClass, 2) + "s",
            "&8",
            "&7Incoming Damage: &f" + classManager.incomingMultiplier(playerClass) + "x",
            "&7Outgoing Damage: &f" + classManager.outgoingMultiplier(playerClass) + "x"
        );
    }
}
