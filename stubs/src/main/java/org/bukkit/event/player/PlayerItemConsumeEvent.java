// Stand-in for the Paper server API (not the real one): eating or drinking; unless cancelled, one of the item is used up.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerItemConsumeEvent extends PlayerEvent implements Cancellable {
    private final ItemStack item;

    public PlayerItemConsumeEvent(Player player, ItemStack item) {
        super(player);
        this.item = item.clone();
    }

    /** A copy of what is being consumed. */
    public ItemStack getItem() {
        return item.clone();
    }
}
