/*
 * Builds and drives the plugin's chest menus: class selection, legendary weapons, test items,
 * recipe display and admin settings. Each open method draws a red-bordered inventory and fills it
 * with icons from ItemFactory. handleClick tells the menus apart only by their exact view title
 * and cancels every click inside them. Class selection spends one Class Catalyst from the player's
 * inventory before calling ClassManager.setClass. Settings clicks flip boolean config paths or
 * step the particle quality, save the config, then reopen the settings menu so the icons show the
 * new values.
 */
package me.dallavo.game;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dallavo.DallaVoPlugin;
import me.dallavo.PlayerClass;
import me.dallavo.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class GuiManager {
    /**
     * handleClick matches menus by these exact strings, so renaming one also changes which
     * inventory clicks get intercepted and cancelled.
     */
    public static final String CLASS_SELECT_TITLE = "Class Catalyst";
    public static final String LEGENDARIES_TITLE = "Legendary Weapons";
    public static final String ITEMS_TITLE = "Class SMP Items";
    public static final String RECIPES_TITLE = "Custom Recipes";
    public static final String SETTINGS_TITLE = "Class SMP Settings";

    private final DallaVoPlugin plugin;
    private final ClassManager classManager;
    private final ItemFactory itemFactory;

    /**
     * Filled once in the constructor and read both when drawing the class menu and when resolving
     * a clicked slot, so the icon a player sees and the class they get always agree.
     */
    private final Map<Integer, PlayerClass> classSlots = new HashMap<>();
    /**
     * Each key must be the same slot that openSettings passes to setToggleSlot with the same path.
     * Otherwise a click flips a different setting than the icon shows. Slot 18 is absent because
     * column 0 is border.
     */
    private final Map<Integer, String> settingSlots = Map.ofEntries(
            Map.entry(10, "settings.random-class-on-first-join"),
            Map.entry(11, "settings.friendly-fire-trust-disabled"),
            Map.entry(12, "settings.ability-inputs.command"),
            Map.entry(13, "settings.ability-inputs.swap-offhand"),
            Map.entry(14, "settings.ability-inputs.offhand-sneak-swap"),
            Map.entry(15, "settings.ability-inputs.offhand-right-click"),
            Map.entry(16, "settings.ability-inputs.sneak-right-click"),
            Map.entry(17, "settings.class-events.enabled"),
            Map.entry(19, "settings.class-events.auto-start"),
            Map.entry(20, "settings.world-objectives.enabled"),
            Map.entry(21, "settings.world-objectives.auto-start")
    );

    public GuiManager(DallaVoPlugin plugin, ClassManager classManager, ItemFactory itemFactory) {
        this.plugin = plugin;
        this.classManager = classManager;
        this.itemFactory = itemFactory;

        // Four class-select rows: 10-16, 19-25, 28-34, 37-43.
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
        PlayerClass[] classes = PlayerClass.values();
        // Classes are placed in enum order, and the loop stops at whichever list runs out first.
        // With 28 slots, any class past the 28th gets no button.
        for (int index = 0; index < classes.length && index < slots.length; index++) {
            classSlots.put(slots[index], classes[index]);
        }
    }

    public void openClassSelect(Player player) {
        // 54 slots give six rows. The border fills rows 0 and 5 and columns 0 and 8, which leaves
        // slots 10-16, 19-25, 28-34 and 37-43 for icons.
        Inventory inventory = bordered(CLASS_SELECT_TITLE, 54);
        for (Map.Entry<Integer, PlayerClass> entry : classSlots.entrySet()) {
            inventory.setItem(entry.getKey(), itemFactory.classIcon(entry.getValue()));
        }
        player.openInventory(inventory);
    }

    public void openLegendaries(Player player) {
        Inventory inventory = bordered(LEGENDARIES_TITLE, 27);
        // A 27-slot menu keeps only slots 10-16 free of border. The five legendary items land on
        // 11 through 15.
        int slot = 11;
        for (ItemStack item : itemFactory.legendaryItems()) {
            inventory.setItem(slot++, item);
        }
        player.openInventory(inventory);
    }

    public void openItems(Player player) {
        Inventory inventory = bordered(ITEMS_TITLE, 54);
        inventory.setItem(10, itemFactory.classCatalyst());
        inventory.setItem(11, itemFactory.randomizer());

        int slot = 12;
        for (ItemStack item : itemFactory.legendaryItems()) {
            inventory.setItem(slot++, item);
        }

        // Class potions start at slot 28 and advance one slot per enum constant, in enum order.
        slot = 28;
        for (PlayerClass playerClass : PlayerClass.values()) {
            inventory.setItem(slot++, itemFactory.classPotion(playerClass));
        }

        player.openInventory(inventory);
    }

    public void openRecipes(Player player) {
        Inventory inventory = bordered(RECIPES_TITLE, 36);
        inventory.setItem(4, itemFactory.classCatalyst());
        inventory.setItem(5, itemFactory.randomizer());
        // The grid at 10-12, 19-21 and 28-30 mirrors the Class Catalyst shape DED/GNG/DED
        // registered in ItemFactory.registerRecipes.
        setRecipeSlot(inventory, 10, Material.DIAMOND);
        setRecipeSlot(inventory, 11, Material.ENDER_PEARL);
        setRecipeSlot(inventory, 12, Material.DIAMOND);
        setRecipeSlot(inventory, 19, Material.GOLD_INGOT);
        setRecipeSlot(inventory, 20, Material.NETHER_STAR);
        setRecipeSlot(inventory, 21, Material.GOLD_INGOT);
        setRecipeSlot(inventory, 28, Material.DIAMOND);
        setRecipeSlot(inventory, 29, Material.ENDER_PEARL);
        setRecipeSlot(inventory, 30, Material.DIAMOND);
        player.openInventory(inventory);
    }

    public void openSettings(Player player) {
        Inventory inventory = bordered(SETTINGS_TITLE, 54);
        setToggleSlot(inventory, 10, Material.COMPASS, "Random First Join Class", "settings.random-class-on-first-join", "New players receive a random class.");
        setToggleSlot(inventory, 11, Material.SHIELD, "Trusted Friendly Fire", "settings.friendly-fire-trust-disabled", "Trusted players cannot damage each other.");
        setToggleSlot(inventory, 12, Material.COMMAND_BLOCK, "Command Input", "settings.ability-inputs.command", "/ability <1|2> can trigger abilities.");
        setToggleSlot(inventory, 13, Material.TOTEM_OF_UNDYING, "Swap Key Ability 1", "settings.ability-inputs.swap-offhand", "Press swap-offhand to use ability 1.");
        setToggleSlot(inventory, 14, Material.FEATHER, "Crouch + Offhand Key", "settings.ability-inputs.offhand-sneak-swap", "Crouch and press swap-offhand to use ability 2.");
        setToggleSlot(inventory, 15, Material.LEVER, "Offhand Right Click", "settings.ability-inputs.offhand-right-click", "Legacy shortcut for ability 1.");
        setToggleSlot(inventory, 16, Material.TRIPWIRE_HOOK, "Sneak Right Click", "settings.ability-inputs.sneak-right-click", "Legacy shortcut for ability 2.");
        setToggleSlot(inventory, 17, Material.NETHER_STAR, "Class Events", "settings.class-events.enabled", "SMP-wide class events can run.");
        setToggleSlot(inventory, 19, Material.CLOCK, "Auto Events", "settings.class-events.auto-start", "Class events start automatically.");
        setToggleSlot(inventory, 20, Material.BEACON, "World Objectives", "settings.world-objectives.enabled", "Random capture points can activate.");
        setToggleSlot(inventory, 21, Material.COMPASS, "Auto Objectives", "settings.world-objectives.auto-start", "Objectives start automatically.");
        // Slot 25 is handled by its own branch in handleClick rather than through settingSlots.
        // The class guide below skips 24 and 25 so these two items are not overwritten.
        inventory.setItem(25, particleQualityItem());
        inventory.setItem(24, itemFactory.classCatalyst());

        int[] classGuide = {22, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
        PlayerClass[] classes = PlayerClass.values();
        // These class icons are informational. Settings clicks on their slots match neither
        // settingSlots nor slot 25, so nothing happens.
        for (int index = 0; index < classes.length && index < classGuide.length; index++) {
            inventory.setItem(classGuide[index], settingsClassIcon(classes[index]));
        }
        player.openInventory(inventory);
    }

    public void handleClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        if (!title.equals(CLASS_SELECT_TITLE) && !title.equals(LEGENDARIES_TITLE)
                && !title.equals(ITEMS_TITLE) && !title.equals(RECIPES_TITLE) && !title.equals(SETTINGS_TITLE)) {
            return;
        }

        // Cancelled before the player check and before any slot lookup, so no item can be taken
        // from or placed into any of these menus.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        if (title.equals(CLASS_SELECT_TITLE)) {
            // Raw slots at or above the top inventory's size belong to the player's own inventory
            // and never match a key, so those clicks are ignored.
            PlayerClass selected = classSlots.get(event.getRawSlot());
            if (selected == null) {
                return;
            }
            // The catalyst is spent before the class is set. Without one, the menu closes and the
            // class stays unchanged.
            if (!consumeCatalyst(player)) {
                Text.send(player, "&cYou need a Class Catalyst to change class.");
                player.closeInventory();
                return;
            }
            classManager.setClass(player, selected, true);
            Text.send(player, "&dClass changed to &f" + selected.displayName() + "&d.");
            player.closeInventory();
            return;
        }

        if (title.equals(SETTINGS_TITLE)) {
            // Permission is checked on every click, not only when the menu opens, so anyone who
            // opens this view still cannot change settings.
            if (!player.hasPermission("dallavo.admin")) {
                Text.send(player, "&cYou do not have permission.");
                player.closeInventory();
                return;
            }

            String path = settingSlots.get(event.getRawSlot());
            if (path != null) {
                // Uses the same default of true as setToggleSlot, so a path missing from the
                // config shows as Enabled and its first click stores false.
                boolean updated = !plugin.getConfig().getBoolean(path, true);
                plugin.getConfig().set(path, updated);
                plugin.saveConfig();
                Text.send(player, "&aUpdated " + settingName(path) + " to " + updated + ".");
                // Reopening rebuilds every toggle from the saved config, so the colours and
                // "Current" lines reflect the new value.
                openSettings(player);
                return;
            }

            if (event.getRawSlot() == 25) {
                // A left click adds 0.25 and a right click subtracts 0.25. Clamping happens in
                // cycleParticleQuality.
                cycleParticleQuality(event.isRightClick() ? -0.25D : 0.25D);
                Text.send(player, "&aParticle quality is now " + plugin.getConfig().getDouble("settings.particle-quality") + ".");
                openSettings(player);
            }
            return;
        }

        // Admins receive a clone of whatever stack was clicked, so the menu item itself stays in
        // place.
        if (title.equals(ITEMS_TITLE) && player.hasPermission("dallavo.admin") && event.getCurrentItem() != null) {
            player.getInventory().addItem(event.getCurrentItem().clone());
            Text.send(player, "&aAdded test item to your inventory.");
        }
    }

    private Inventory bordered(String title, int size) {
        // The holder is null, which is why clicks are later recognised only by their title.
        Inventory inventory = Bukkit.createInventory(null, size, title);
        ItemStack red = itemFactory.redPane();
        for (int slot = 0; slot < size; slot++) {
            int row = slot / 9;
            int column = slot % 9;
            // In the 36-slot recipe menu, size / 9 - 1 = 3, so rows 0 and 3 plus both side columns
            // are bordered. A single pane instance is placed in every border slot.
            if (row == 0 || row == (size / 9) - 1 || column == 0 || column == 8) {
                inventory.setItem(slot, red);
            }
        }
        return inventory;
    }

    private void setRecipeSlot(Inventory inventory, int slot, Material material) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.color("&f" + readable(material)));
        item.setItemMeta(meta);
        inventory.setItem(slot, item);
    }

    private void setToggleSlot(Inventory inventory, int slot, Material material, String name, String path, String description) {
        // A missing path counts as enabled, matching the toggle logic in handleClick.
        boolean enabled = plugin.getConfig().getBoolean(path, true);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.color((enabled ? "&a" : "&c") + "&l" + name));
        meta.lore(Text.colorList(List.of(
                "&7" + description,
                "&7Current: " + (enabled ? "&aEnabled" : "&cDisabled"),
                "&8Click to toggle."
        )));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        inventory.setItem(slot, item);
    }

    private ItemStack particleQualityItem() {
        ItemStack item = new ItemStack(Material.FIREWORK_STAR);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.color("&d&lParticle Quality"));
        meta.lore(Text.colorList(List.of(
                "&7Current: &f" + plugin.getConfig().getDouble("settings.particle-quality", 1.0),
                "&7Left click: &a+0.25",
                "&7Right click: &c-0.25",
                "&8Range: 0.25 to 3.0"
        )));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack settingsClassIcon(PlayerClass playerClass) {
        ItemStack item = new ItemStack(playerClass.icon());
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.color(ClassDescriptions.theme(playerClass) + "&l" + playerClass.displayName()));
        meta.lore(Text.colorList(ClassDescriptions.combatLore(playerClass, classManager)));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    private void cycleParticleQuality(double delta) {
        double current = plugin.getConfig().getDouble("settings.particle-quality", 1.0D);
        // The sum is rounded to two decimals and then clamped to the range 0.25 to 3.0. For
        // example, 1.0 + 0.25 gives 1.25, 3.0 + 0.25 stays at 3.0, and 0.25 - 0.25 stays at 0.25.
        double next = Math.max(0.25D, Math.min(3.0D, Math.round((current + delta) * 100.0D) / 100.0D));
        plugin.getConfig().set("settings.particle-quality", next);
        plugin.saveConfig();
    }

    private String settingName(String path) {
        // Takes the last path segment and turns hyphens into spaces, e.g.
        // "settings.ability-inputs.swap-offhand" becomes "swap offhand".
        String[] parts = path.split("\\.");
        return parts[parts.length - 1].replace('-', ' ');
    }

    private String readable(Material material) {
        // Title-cases each underscore-separated word, e.g. ENDER_PEARL becomes "Ender Pearl" and
        // GOLD_INGOT becomes "Gold Ingot".
        String[] parts = material.name().toLowerCase().split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.toString();
    }

    private boolean consumeCatalyst(Player player) {
        // Scans from slot 0 and stops at the first catalyst stack, so only one item from one stack
        // is spent.
        for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            if (itemFactory.isClassCatalyst(item)) {
                item.setAmount(item.getAmount() - 1);
                // A stack that drops to zero is cleared to null rather than left as an empty
                // stack.
                player.getInventory().setItem(slot, item.getAmount() <= 0 ? null : item);
                return true;
            }
        }
        return false;
    }
}
