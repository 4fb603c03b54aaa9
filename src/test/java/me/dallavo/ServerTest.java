package me.dallavo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.IntStream;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with the plugin loaded from plugin.yml, as a server does, in a fresh folder. */
abstract class ServerTest {
    @TempDir
    File folder;
    Server server;
    DallaVoPlugin plugin;

    @BeforeEach
    void start() {
        // A new Server makes itself the one Bukkit hands on to, so each start replaces the
        // previous instance.
        server = new Server(folder);
        // The test class loader finds plugin.yml on the test classpath, so no jar has to be built.
        plugin = (DallaVoPlugin) server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Same folder, so whatever the first run wrote is read by the second.
     */
    void restart() {
        stop();
        start();
    }

    File dataFile(String name) {
        // Matches the folder loadPlugin gives the plugin: plugins/ followed by the name in
        // plugin.yml.
        return new File(folder, "plugins/ClassSMP/" + name);
    }

    void console(String line) {
        server.dispatch(server.getConsoleSender(), line);
    }

    static String last(CommandSender sender) {
        return sender.messages().getLast();
    }

    /** The class data.yml holds for the player. */
    String classOf(Player player) {
        // Null when data.yml holds no class for the player.
        return YamlConfiguration.loadConfiguration(dataFile("data.yml")).getString("players." + player.getUniqueId() + ".class");
    }

    /** Display names of the filled slots, in slot order. */
    static List<String> names(Player player) {
        // Stacks without item meta, such as plain ingredients, are left out.
        return IntStream.range(0, player.getInventory().getSize()).mapToObj(player.getInventory()::getItem)
                .filter(item -> item != null && item.hasItemMeta()).map(ServerTest::name).toList();
    }

    static String name(ItemStack item) {
        return PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
    }

    /** Puts the first stack with this display name in the main hand. */
    static void hold(Player player, String name) {
        // Only the 36 storage slots are searched; throws NoSuchElementException when none matches.
        player.getInventory().setHeldItemSlot(IntStream.range(0, 36).filter(slot -> player.getInventory().getItem(slot) != null
                && player.getInventory().getItem(slot).hasItemMeta() && name(player.getInventory().getItem(slot)).equals(name))
                .findFirst().orElseThrow());
    }

    Location at(double x, double z) {
        return new Location(server.getWorld(), x, 64, z);
    }

    /** Moves a manager's wall-clock deadline into the past, as if its time had run out. */
    void expire(String manager, String deadline) throws ReflectiveOperationException {
        Object owner = field(plugin, manager);
        Field field = owner.getClass().getDeclaredField(deadline);
        field.setAccessible(true);
        // 0 is the epoch, so any comparison with the current time sees the deadline as passed.
        field.setLong(owner, 0L);
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
