// Stand-in for the Paper server API (not the real one).
package org.bukkit;

public enum GameMode {
    SURVIVAL, SPECTATOR
}
