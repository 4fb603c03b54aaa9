/*
 * Creates the plugin's custom items (Class Catalyst, class essence potions, Class Randomizer,
 * class menu icons, legendary swords, border panes) and registers the two crafting recipes.
 * Catalyst, potion and randomizer items are tagged with plugin-owned persistent-data keys, and the
 * matching is/from methods recognise them by that tag rather than by name or lore. Catalyst text
 * comes from lore.yml, which reloadLore rereads, with built-in text as a fallback. Custom model
 * data values are read from the plugin config, with fixed defaults.
 */
package me.dallavo.game;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.dallavo.DallaVoPlugin;
import me.dallavo.PlayerClass;
import me.dallavo.util.Text;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionType;

public final class ItemFactory {
    /**
     * Custom model data values for the legendary swords. Each one is also printed in the sword's
     * lore as its CMD line.
     */
    public static final int TIDEBREAKER = 20001;
    public static final int ANCIENT_BLADE = 20002;
    public static final int WITHER_SYMBIOTE = 20003;
    public static final int OMEN = 20004;
    public static final int DRAGONREND = 20005;

    private final DallaVoPlugin plugin;
    private final ClassManager classManager;
    private final NamespacedKey classCatalystKey;
    private final NamespacedKey classPotionKey;
    private final NamespacedKey randomizerKey;
    /**
     * Not final because reloadLore swaps in a freshly loaded file. Catalysts built afterwards pick
     * up the new text.
     */
    private FileConfiguration loreConfig;

    public ItemFactory(DallaVoPlugin plugin, ClassManager classManager) {
        this.plugin = plugin;
        this.classManager = classManager;
        this.classCatalystKey = new NamespacedKey(plugin, "class_catalyst");
        this.classPotionKey = new NamespacedKey(plugin, "class_potion");
        this.randomizerKey = new NamespacedKey(plugin, "class_randomizer");
        reloadLore();
    }

    public void reloadLore() {
        // Reads lore.yml from the plugin data folder. Keys that are absent fall back to the
        // defaults coded in classCatalyst.
        this.loreConfig = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "lore.yml"));
    }

    public NamespacedKey classCatalystKey() {
        return classCatalystKey;
    }

    public ItemStack classCatalyst() {
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.color(loreConfig.getString("class-catalyst.name", "&d&lClass Catalyst")));
        List<String> lore = loreConfig.getStringList("class-catalyst.lore");
        // An empty list, including one produced by a missing key, switches to the built-in
        // four-line lore.
        if (lore.isEmpty()) {
            lore = List.of("&8====================", "&dCrafted to rewrite your fate.", "&fRight-click to choose a new class.", "&8====================");
        }
        meta.lore(Text.colorList(lore));
        meta.setCustomModelData(plugin.getConfig().getInt("settings.class-catalyst-custom-model-data", 21001));
        // The byte value does not matter: isClassCatalyst checks only that the key is present.
        meta.getPersistentDataContainer().set(classCatalystKey, PersistentDataType.BYTE, (byte) 1);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    public boolean isClassCatalyst(ItemStack item) {
        // Null, air and meta-less stacks are rejected before the meta is read, so the method can
        // be handed any inventory slot, including an empty one.
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) {
            return false;
        }
        return item.getItemMeta().getPersistentDataContainer().has(classCatalystKey, PersistentDataType.BYTE);
    }

    public ItemStack classPotion(PlayerClass playerClass) {
        ItemStack item = new ItemStack(Material.POTION);
        // The cast holds because a POTION stack's meta is a PotionMeta.
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        meta.displayName(Text.color(ClassDescriptions.theme(playerClass) + "&l" + playerClass.displayName() + " Essence"));
        meta.lore(Text.colorList(List.of(
            "&8====================",
            "&7Drink to become &f" + playerClass.displayName() + "&7.",
            "&7Your old class becomes a potion.",
            "&8",
            "&7Ability 1: &f" + ClassDescriptions.abilityOne(playerClass),
            "&7Ability 2: &f" + ClassDescriptions.abilityTwo(playerClass),
            "&8===================="
        )));
        meta.setBasePotionType(PotionType.AWKWARD);
        meta.setColor(playerClass.color());
        meta.setCustomModelData(plugin.getConfig().getInt("settings.class-potion-custom-model-data", 21002));
        // Stores the enum constant name so that classFromPotion can map the potion back to its
        // class.
        meta.getPersistentDataContainer().set(classPotionKey, PersistentDataType.STRING, playerClass.name());
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    public PlayerClass classFromPotion(ItemStack item) {
        if (item == null || item.getType() != Material.POTION || !item.hasItemMeta()) {
            return null;
        }
        String raw = item.getItemMeta().getPersistentDataContainer().get(classPotionKey, PersistentDataType.STRING);
        // Returns null for a potion without this tag and for a stored name that PlayerClass.parse
        // does not accept.
        return raw == null ? null : PlayerClass.parse(raw).orElse(null);
    }

    public ItemStack randomizer() {
        ItemStack item = new ItemStack(Material.GHAST_TEAR);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.color("&d&lClass Randomizer"));
        meta.lore(Text.colorList(List.of(
            "&8====================",
            "&7Right-click to roll a random class.",
            "&7Your old class returns as an essence potion.",
            "&dThe roll has a visible class animation.",
            "&8===================="
        )));
        meta.setCustomModelData(plugin.getConfig().getInt("settings.randomizer-custom-model-data", 21003));
        // Marks the item for isRandomizer, which, like isClassCatalyst, checks only that the key
        // is present.
        meta.getPersistentDataContainer().set(randomizerKey, PersistentDataType.BYTE, (byte) 1);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    public boolean isRandomizer(ItemStack item) {
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) {
            return false;
        }
        return item.getItemMeta().getPersistentDataContainer().has(randomizerKey, PersistentDataType.BYTE);
    }

    /**
     * Builds the same icon as GuiManager.settingsClassIcon: class theme colour, bold name, and
     * combat lore from ClassDescriptions.
     */
    public ItemStack classIcon(PlayerClass playerClass) {
        ItemStack item = new ItemStack(playerClass.icon());
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.color(ClassDescriptions.theme(playerClass) + "&l" + playerClass.displayName()));
        meta.lore(Text.colorList(ClassDescriptions.combatLore(playerClass, classManager)));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Legendary swords get no persistent-data tag. Only their custom model data, name and lore set
     * them apart from a plain netherite sword.
     */
    public ItemStack legendary(
        String name,
        int customModelData,
        String color,
        List<String> description
    ) {
        ItemStack item = new ItemStack(Material.NETHERITE_SWORD);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.color(color + "&l" + name));

        List<Component> lore = new ArrayList<>();
        lore.add(Text.color("&8===================="));
        for (String line : description) {
            lore.add(Text.color(line));
        }
        lore.add(Text.color("&7CMD: &f" + customModelData));
        lore.add(Text.color("&8===================="));
        meta.lore(lore);
        meta.setCustomModelData(customModelData);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * New stacks are built on every call. The list order fixes which menu slot each sword occupies
     * in GuiManager.
     */
    public List<ItemStack> legendaryItems() {
        return List.of(
            legendary("Tidebreaker", TIDEBREAKER, "&b", List.of("&7A blade that drags fights into the deep.", "&3altars2:item/tidebreaker")),
            legendary("Ancient Blade", ANCIENT_BLADE, "&6", List.of("&7Old wars still echo through its edge.", "&6altars2:item/ancientblade")),
            legendary("Wither Symbiote", WITHER_SYMBIOTE, "&8", List.of("&7It feeds on panic and returns it as power.", "&8altars2:item/withersymbiote")),
            legendary("Omen", OMEN, "&5", List.of("&7A curse sharp enough to be useful.", "&5altars2:item/omen")),
            legendary("Dragonrend", DRAGONREND, "&c", List.of("&7Built to make impossible things bleed.", "&caltars2:item/dragonrend"))
        );
    }

    public ItemStack redPane() {
        ItemStack pane = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        // An empty display name means hovering over a border pane shows no item name.
        meta.displayName(Component.empty());
        pane.setItemMeta(meta);
        return pane;
    }

    public void registerRecipes() {
        NamespacedKey catalystRecipeKey = new NamespacedKey(plugin, "class_catalyst_recipe");
        // The result stack is built when this method runs, so catalyst lore reloaded later only
        // reaches crafted items after the recipes are registered again.
        ShapedRecipe catalystRecipe = new ShapedRecipe(catalystRecipeKey, classCatalyst());
        catalystRecipe.shape("DED", "GNG", "DED");
        catalystRecipe.setIngredient('D', Material.DIAMOND);
        catalystRecipe.setIngredient('E', Material.ENDER_PEARL);
        catalystRecipe.setIngredient('G', Material.GOLD_INGOT);
        catalystRecipe.setIngredient('N', Material.NETHER_STAR);
        // Removing the key first lets this method run again, for example on reload, without the
        // new recipe clashing with one already registered under the same key.
        Bukkit.removeRecipe(catalystRecipeKey);
        Bukkit.addRecipe(catalystRecipe);

        NamespacedKey randomizerRecipeKey = new NamespacedKey(plugin, "class_randomizer_recipe");
        ShapedRecipe randomizerRecipe = new ShapedRecipe(randomizerRecipeKey, randomizer());
        randomizerRecipe.shape("EDE", "GNG", "EDE");
        randomizerRecipe.setIngredient('E', Material.ENDER_PEARL);
        randomizerRecipe.setIngredient('D', Material.DIAMOND);
        randomizerRecipe.setIngredient('G', Material.GOLD_INGOT);
        // The randomizer reuses the catalyst's layout with the D and E positions swapped and a
        // ghast tear in the centre instead of a nether star.
        randomizerRecipe.setIngredient('N', Material.GHAST_TEAR);
        Bukkit.removeRecipe(randomizerRecipeKey);
        Bukkit.addRecipe(randomizerRecipe);
    }
}
