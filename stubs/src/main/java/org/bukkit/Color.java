// Stand-in for the Paper server API (not the real one): the named colours a potion can be tinted with.
package org.bukkit;

public enum Color {
    WHITE, RED, AQUA, PURPLE, LIME, ORANGE, BLUE, MAROON, TEAL, GREEN, BLACK
}
