// Stand-in for the Paper server API (not the real one).
package org.bukkit.event.block;

public enum Action {
    /**
     * Lacks Paper's left-click and physical actions.
     */
    RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
