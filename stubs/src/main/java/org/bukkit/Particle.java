// Stand-in for the Paper server API (not the real one): particles are named but never drawn, since no renderer runs here.
package org.bukkit;

public enum Particle {
    CLOUD, CRIT, DAMAGE_INDICATOR, ELECTRIC_SPARK, ENCHANT, END_ROD, FIREWORK, FLAME, HAPPY_VILLAGER, HEART, LAVA,
    PORTAL, SCULK_SOUL, SMOKE, SNOWFLAKE, SONIC_BOOM, SWEEP_ATTACK, WITCH
}
