// Stand-in for the Paper 1.21 server (not the real one): loads a plugin from its plugin.yml, keeps the players, the world,
// commands, recipes and the tick clock, and does the host's part of what players do.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private record KnownPlayer(UUID getUniqueId, String getName) implements OfflinePlayer {}

    private final File folder;
    private final World world = new World("world");
    private final List<Player> players = new ArrayList<>();
    private final Map<UUID, String> knownNames = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<NamespacedKey, ShapedRecipe> recipes = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new TreeMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private Consumer<String> output = line -> {};

    /** A server whose files (plugins/, the player name cache) live in the folder; it becomes the one Bukkit hands on to. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        try {
            for (String line : Files.readAllLines(nameCache().toPath())) {
                knownNames.put(UUID.fromString(line.substring(0, 36)), line.substring(37));
            }
        } catch (IOException noCacheYet) {
            // A new server has seen nobody.
        }
    }

    public World getWorld() { return world; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public Map<NamespacedKey, ShapedRecipe> getRecipes() { return recipes; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    public List<Player> getOnlinePlayers() { return Collections.unmodifiableList(players); }

    /** Where every message a player or the console receives is printed; nowhere until set. */
    public void setOutput(Consumer<String> output) {
        this.output = output;
    }

    public void print(String line) {
        output.accept(line);
    }

    /** Loads and enables every jar in plugins/, each in its own class loader. */
    public void loadPlugins() throws IOException {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
        }
    }

    /** Reads plugin.yml from the loader, registers its commands, makes its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            Map<String, Object> description = new Yaml().load(in);
            String name = (String) description.get("name");
            ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, info) ->
                    commands.put(command, new PluginCommand(command, String.valueOf(info.getOrDefault("usage", "/" + command)))));
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
            plugin.init(this, name, new File(folder, "plugins/" + name), logger(name));
            plugins.add(plugin);
            // Only onEnable is called here; a Bukkit server calls onLoad before it.
            plugin.onEnable();
            return plugin;
        } catch (IOException | ReflectiveOperationException | RuntimeException ex) {
            throw new IllegalStateException("Cannot load the plugin: " + ex, ex);
        }
    }

    /** Disables the plugins, as a server does when it stops. */
    public void stop() {
        // This stub only calls onDisable; a Bukkit server also cancels a disabled plugin's
        // scheduled tasks and unregisters its listeners.
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
    }

    /** Runs ticks: the scheduler first, then every entity. */
    public void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            scheduler.tick();
            for (Entity entity : List.copyOf(world.getEntities())) {
                if (entity.isValid()) {
                    entity.tick();
                }
            }
        }
    }

    public Player join(String name, boolean op) {
        if (getPlayerExact(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        Player player = new Player(world.getSpawnLocation(), name, op);
        players.add(player);
        if (knownNames.put(player.getUniqueId(), name) == null) {
            try {
                Files.writeString(nameCache().toPath(), player.getUniqueId() + " " + name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException ex) {
                print("Could not remember " + name + ": " + ex.getMessage());
            }
        }
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    private File nameCache() {
        return new File(folder, "usercache.txt");
    }

    public Player getPlayerExact(String name) {
        return players.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        return online != null ? online : new KnownPlayer(Player.offlineUuid(name), name);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return players.stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst()
                .map(OfflinePlayer.class::cast).orElse(new KnownPlayer(uuid, knownNames.get(uuid)));
    }

    /** An online player by name, else a living mob by name, else null. */
    public LivingEntity getEntity(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player : world.getEntities().stream()
                .filter(entity -> entity instanceof LivingEntity && !(entity instanceof Player) && entity.getName().equals(name))
                .map(LivingEntity.class::cast).findFirst().orElse(null);
    }

    public LivingEntity spawn(String name, Location location) {
        return new LivingEntity(location, name, UUID.randomUUID());
    }

    public int broadcast(Component message) {
        players.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    /** Runs a command line, with or without its slash, as the sender; an unknown command or a failing one says so. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.strip().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException ex) {
            console.receive("Command /" + line.strip() + " failed: " + ex);
            sender.sendMessage(Component.text("An internal error occurred while running this command."));
        }
    }

    /** Completions for a partial line; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().replaceFirst("^/", "").split(" +", -1);
        if (words.length == 1) {
            return commands.keySet().stream().filter(name -> name.startsWith(words[0].toLowerCase(Locale.ROOT))).toList();
        }
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A right click with one hand, at a block within reach or else at the air. */
    public void use(Player player, boolean offHand) {
        PlayerInventory inventory = player.getInventory();
        ItemStack item = inventory.getItem(offHand ? PlayerInventory.OFF_HAND_SLOT : inventory.getHeldItemSlot());
        Action action = player.getTargetBlockExact(5) == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK;
        pluginManager.callEvent(new PlayerInteractEvent(player, action, item, offHand ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND));
    }

    /** The swap-hands key: unless a listener cancels, the main hand and off hand trade items. */
    public void swap(Player player) {
        if (!pluginManager.callEvent(new PlayerSwapHandItemsEvent(player)).isCancelled()) {
            PlayerInventory inventory = player.getInventory();
            ItemStack main = inventory.getItem(inventory.getHeldItemSlot());
            inventory.setItem(inventory.getHeldItemSlot(), inventory.getItem(PlayerInventory.OFF_HAND_SLOT));
            inventory.setItem(PlayerInventory.OFF_HAND_SLOT, main);
        }
    }

    /** Drinks the held potion; unless a listener cancels, it is used up. */
    public void drink(Player player) {
        ItemStack held = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
        if (held == null || held.getType() != Material.POTION) {
            throw new IllegalArgumentException(player.getName() + " holds nothing to drink");
        }
        if (!pluginManager.callEvent(new PlayerItemConsumeEvent(player, held)).isCancelled()) {
            // The potion only shrinks by one here; in the game, drinking in survival leaves a
            // glass bottle in its place.
            held.setAmount(held.getAmount() - 1);
        }
    }

    /** A click on a raw slot of the open menu; unless a listener cancels, the clicked stack and the cursor trade places. */
    public void click(Player player, int rawSlot, boolean rightClick) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            throw new IllegalArgumentException(player.getName() + " has no menu open");
        }
        if (!pluginManager.callEvent(new InventoryClickEvent(view, rawSlot, rightClick)).isCancelled()) {
            ItemStack picked = view.getItem(rawSlot);
            view.setItem(rawSlot, player.getItemOnCursor());
            player.setItemOnCursor(picked);
        }
    }

    /**
     * Crafts from a 3x3 grid given row by row (null or AIR for an empty cell), taking one item per cell from the
     * inventory; the result goes to the inventory. Null when no recipe matches or the ingredients are missing.
     */
    public ItemStack craft(Player player, Material[] grid) {
        ShapedRecipe recipe = recipes.values().stream().filter(candidate -> candidate.matches(grid)).findFirst().orElse(null);
        PlayerInventory inventory = player.getInventory();
        Map<Material, Integer> needed = new LinkedHashMap<>();
        for (Material material : grid) {
            if (material != null && material != Material.AIR) {
                needed.merge(material, 1, Integer::sum);
            }
        }
        if (recipe == null || needed.entrySet().stream().anyMatch(entry -> count(inventory, entry.getKey()) < entry.getValue())) {
            return null;
        }
        needed.forEach((material, amount) -> {
            for (int slot = 0; slot < inventory.getSize() && amount > 0; slot++) {
                ItemStack item = inventory.getItem(slot);
                if (item != null && item.getType() == material) {
                    int taken = Math.min(amount, item.getAmount());
                    item.setAmount(item.getAmount() - taken);
                    amount -= taken;
                }
            }
        });
        inventory.addItem(recipe.getResult());
        return recipe.getResult();
    }

    private static int count(PlayerInventory inventory, Material material) {
        int total = 0;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            total += item != null && item.getType() == material ? item.getAmount() : 0;
        }
        return total;
    }

    /** An arrow from the shooter that hits the victim. */
    public void shoot(LivingEntity shooter, LivingEntity victim, double damage) {
        Arrow arrow = new Arrow(shooter.getEyeLocation(), shooter);
        arrow.remove();
        victim.damage(damage, arrow);
    }

    /** A plugin's logger writes to the console as "[Name] message". */
    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                String thrown = record.getThrown() == null ? "" : " (" + record.getThrown() + ")";
                console.receive("[" + name + "] " + level + record.getMessage() + thrown);
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return logger;
    }
}
