// Stand-in for the Paper server API (not the real one): the item and block types the plugin and the flat world use.
package org.bukkit;

public enum Material {
    AIR, STONE, GRASS_BLOCK, WATER, LAVA, AMETHYST_SHARD, BEACON, BLAZE_POWDER, BLUE_ICE, BOW,
    BREWING_STAND, CLOCK, COMMAND_BLOCK, COMPASS, DIAMOND, ECHO_SHARD, ENDER_PEARL, FEATHER, FIREWORK_STAR,
    GHAST_TEAR, GOLD_INGOT, LEVER, LIGHTNING_ROD, MOSS_BLOCK, NETHERITE_AXE, NETHERITE_SWORD, NETHER_STAR,
    PACKED_ICE, PLAYER_HEAD, POTION, RECOVERY_COMPASS, REDSTONE, REDSTONE_BLOCK,
    RED_STAINED_GLASS_PANE, REINFORCED_DEEPSLATE, SCULK_CATALYST, SHIELD, TOTEM_OF_UNDYING, TRIDENT, TRIPWIRE_HOOK;

    public int getMaxStackSize() {
        return switch (this) {
            case POTION, BOW, SHIELD, TRIDENT, NETHERITE_AXE, NETHERITE_SWORD, TOTEM_OF_UNDYING -> 1;
            case ENDER_PEARL -> 16;
            default -> 64;
        };
    }

    public boolean isLiquid() {
        return this == WATER || this == LAVA;
    }
}
