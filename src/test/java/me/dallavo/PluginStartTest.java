package me.dallavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import me.dallavo.command.CommandRouter;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PluginStartTest extends ServerTest {
    private static final Material D = Material.DIAMOND, E = Material.ENDER_PEARL, G = Material.GOLD_INGOT;

    @Test
    void enableWritesResourcesOnceAddsMissingKeysRegistersCommandsAndRecipes() throws IOException {
        // An INFO record carries no level prefix, so the plain enable line must match exactly.
        assertTrue(server.getConsoleSender().messages().contains("[ClassSMP] Class SMP enabled with 15 classes."));
        assertTrue(dataFile("lore.yml").isFile());
        File config = dataFile("config.yml");
        // Raises the radius to 12 and deletes the particle-quality line, so the restart must keep
        // the edited value and put the missing key back with its default.
        Files.writeString(config.toPath(), Files.readString(config.toPath())
                .replace("radius: 8.0", "radius: 12.0").replace("  particle-quality: 1.0\n", ""));
        // Replaces lore.yml with one custom name; the catalyst crafted below must carry it, with
        // the &6 colour code not showing in the plain name.
        Files.writeString(dataFile("lore.yml").toPath(), "class-catalyst:\n  name: '&6Fate Stone'\n");
        restart();

        YamlConfiguration saved = YamlConfiguration.loadConfiguration(config);
        assertEquals(12.0, saved.getDouble("settings.world-objectives.radius"));
        // The -1 fallback makes a key that was not re-added show up as -1 rather than 0.
        assertEquals(1.0, saved.getDouble("settings.particle-quality", -1));
        for (String name : List.of("ability", "classinfo", "classadmin", "trust", "legendaries", "items", "cooldown",
                "recipes", "settings", "events", "withdraw", "objectives")) {
            assertInstanceOf(CommandRouter.class, plugin.getCommand(name).getExecutor(), name);
        }

        Player alice = server.join("Alice", false);
        // Gives 8 diamonds, 8 pearls, 4 gold, one nether star and one ghast tear: enough for one
        // catalyst (4 D, 2 E, 2 G, star) and one randomizer (4 E, 2 D, 2 G, tear).
        alice.getInventory().addItem(new ItemStack(D, 8), new ItemStack(E, 8), new ItemStack(G, 4),
                new ItemStack(Material.NETHER_STAR), new ItemStack(Material.GHAST_TEAR));
        // The grid is read row by row, top left first.
        ItemStack catalyst = server.craft(alice, new Material[] {D, E, D, G, Material.NETHER_STAR, G, D, E, D});
        assertEquals("Fate Stone", name(catalyst));
        ItemStack randomizer = server.craft(alice, new Material[] {E, D, E, G, Material.GHAST_TEAR, G, E, D, E});
        assertEquals("Class Randomizer", name(randomizer));
        assertTrue(names(alice).containsAll(List.of("Fate Stone", "Class Randomizer")));
        // After both crafts 2 diamonds and 2 pearls remain, but no gold or star, so Server.craft
        // finds the ingredients short and returns null.
        assertNull(server.craft(alice, new Material[] {D, E, D, G, Material.NETHER_STAR, G, D, E, D}), "ingredients used up");
    }

    @Test
    void classesAndTrustAreSavedAndLoadedAtTheNextStart() {
        Player alice = server.join("Alice", false);
        // Bob must have joined so that the trust command can find him by name.
        server.join("Bob", false);
        console("classadmin setclass Alice frostborn");
        server.dispatch(alice, "trust add Bob");
        restart();

        // Alice's player object is new on the restarted server, so her inventory starts empty and
        // any named item in it would be a second starter potion.
        alice = server.join("Alice", false);
        server.dispatch(alice, "classinfo");
        assertTrue(alice.messages().contains("Frostborn Class"));
        server.dispatch(alice, "trust list");
        assertEquals("Trusted: Bob", last(alice));
        assertTrue(names(alice).isEmpty(), "no second starter potion");
    }

    @Test
    void invalidDataEntriesAreSkippedAndTheRestLoads() throws IOException {
        Player alice = server.join("Alice", false);
        // Disables the plugin before data.yml is rewritten, so the hand-written file is what the
        // next start reads.
        server.stop();
        // One entry's key is not a UUID, and Alice's valid entry carries a trust list whose item
        // is not a UUID either.
        Files.writeString(dataFile("data.yml").toPath(), "players:\n  not-a-uuid:\n    class: TANK\n"
                + "  " + alice.getUniqueId() + ":\n    class: DRUID\n    trust: [broken]\n");
        start();

        assertTrue(server.getConsoleSender().messages().contains("[ClassSMP] WARNING: Skipping invalid data entry: not-a-uuid"));
        alice = server.join("Alice", false);
        // classOf reads data.yml directly, so Alice's entry must still hold DRUID after the bad
        // entry was skipped.
        assertEquals("DRUID", classOf(alice));
    }
}
