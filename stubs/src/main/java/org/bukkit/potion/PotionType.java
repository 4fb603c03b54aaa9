// Stand-in for the Paper server API (not the real one).
package org.bukkit.potion;

public enum PotionType {
    /**
     * Only one of Paper's potion types.
     */
    AWKWARD
}
