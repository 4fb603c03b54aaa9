// Stand-in for the Paper server API (not the real one): a player's body, with its inventory, game mode and open menu.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity {
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;
    private ItemStack cursor;

    public HumanEntity(Location location, String name, UUID uuid) {
        super(location, name, uuid);
    }

    public PlayerInventory getInventory() { return inventory; }
    /** Nothing here changes a game mode. */
    public GameMode getGameMode() { return GameMode.SURVIVAL; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item; }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(this, top);
        return openView;
    }

    /** The open menu, or null while none is open. */
    public InventoryView getOpenInventory() {
        return openView;
    }

    public void closeInventory() {
        // Paper fires an InventoryCloseEvent here; this stub fires none.
        openView = null;
    }
}
