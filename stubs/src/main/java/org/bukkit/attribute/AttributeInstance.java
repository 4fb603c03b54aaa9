// Stand-in for the Paper server API (not the real one): an attribute's current value.
package org.bukkit.attribute;

public record AttributeInstance(double getValue) {
}
