// Stand-in for the Paper server API (not the real one): a click on a raw slot of an open menu; unless cancelled, the stack there is picked up.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final int rawSlot;
    private final boolean rightClick;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean rightClick) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
    }

    public InventoryView getView() { return view; }
    public int getRawSlot() { return rawSlot; }
    public boolean isRightClick() { return rightClick; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    /**
     * A slot outside the view throws here; Paper gives null.
     */
    public ItemStack getCurrentItem() { return view.getItem(rawSlot); }
}
