// Stand-in for the Paper server API (not the real one).
package org.bukkit.inventory;

public enum ItemFlag {
    /**
     * Only one of Paper's item flags.
     */
    HIDE_ATTRIBUTES
}
