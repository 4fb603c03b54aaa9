// Stand-in for the Paper server API (not the real one): the hand an interaction comes from.
package org.bukkit.inventory;

public enum EquipmentSlot {
    /**
     * Lacks the armour slots Paper's enum has.
     */
    HAND, OFF_HAND
}
