// Stand-in for the Paper server API (not the real one).
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
