// Stand-in for the Paper server API (not the real one): numbered slots of item stacks; a stack used up to nothing counts as empty.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[] contents;
    private final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return contents.length;
    }

    /** Stand-in only: the title a view of this inventory shows. */
    public String getTitle() {
        return title;
    }

    /** The live stack in the slot, or null when it's empty. */
    public ItemStack getItem(int slot) {
        ItemStack item = contents[slot];
        return item == null || item.getAmount() <= 0 ? null : item;
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null ? null : item.clone();
    }

    /** The slots addItem may fill. */
    protected int storageSize() {
        return contents.length;
    }

    /** Tops up similar stacks first, then fills empty slots; what doesn't fit comes back under its argument's index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack rest = items[index].clone();
            for (int slot = 0; slot < storageSize() && rest.getAmount() > 0; slot++) {
                if (getItem(slot) != null && getItem(slot).isSimilar(rest)) {
                    moveInto(rest, getItem(slot));
                }
            }
            for (int slot = 0; slot < storageSize() && rest.getAmount() > 0; slot++) {
                if (getItem(slot) == null) {
                    contents[slot] = rest.clone();
                    contents[slot].setAmount(0);
                    moveInto(rest, contents[slot]);
                }
            }
            if (rest.getAmount() > 0) {
                leftover.put(index, rest);
            }
        }
        return leftover;
    }

    private static void moveInto(ItemStack from, ItemStack to) {
        int moved = Math.max(0, Math.min(from.getAmount(), to.getMaxStackSize() - to.getAmount()));
        to.setAmount(to.getAmount() + moved);
        from.setAmount(from.getAmount() - moved);
    }
}
