// Stand-in for the Paper server API (not the real one): an item's name, lore, model data, flags and persistent data.
package org.bukkit.inventory.meta;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Paper declares ItemMeta as an interface; this stub is a concrete class whose equality and
 * cloning go by these fields.
 */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public List<Component> lore() { return lore; }
    public void lore(List<Component> lines) { lore = lines == null ? null : List.copyOf(lines); }
    public void setCustomModelData(Integer data) { customModelData = data; }
    public void addItemFlags(ItemFlag... added) { flags.addAll(Arrays.asList(added)); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** What two equal metas share; a subclass adds its own. */
    protected List<Object> fields() {
        return Arrays.asList(displayName, lore, customModelData, flags, data);
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && fields().equals(((ItemMeta) other).fields());
    }

    @Override
    public int hashCode() {
        return fields().hashCode();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.flags = EnumSet.copyOf(flags);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }
}
