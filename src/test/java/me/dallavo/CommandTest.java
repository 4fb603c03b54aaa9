/*
 * Drives the plugin's commands end to end through the test server and checks their replies, the
 * YAML files saved to the data folder and the inventories they change. Each test joins players and
 * sends commands as a player or from the console. It then reads the last message, a player's class
 * or item names, or config.yml and data.yml reloaded from disk. Permission rules are checked by
 * having a player refused where the console or another player is allowed.
 */
package me.dallavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {
    /**
     * Shortcut for the console sender, whose collected messages several assertions read alongside
     * the players' messages.
     */
    private CommandSender console() {
        return server.getConsoleSender();
    }

    /**
     * Reloads config.yml from disk rather than using the in-memory config, so a passing assertion
     * proves the admin change was written out.
     */
    private YamlConfiguration savedConfig() {
        return YamlConfiguration.loadConfiguration(dataFile("config.yml"));
    }

    @Test
    void classInfoShowsTheCardOrListsTheOptions() {
        // A player sees the Human card, the console can ask for any class, and an unknown name
        // gets the list of all fifteen options.
        Player alice = server.join("Alice", false);
        server.dispatch(alice, "classinfo");
        assertTrue(alice.messages().contains("Human Class"));
        console("classinfo eclipse-knight");
        assertTrue(console().messages().contains(
                "Ability 1: Eclipse Slash: 7.0 line hit, Darkness, delayed eclipse burst. (30s)"));
        // The hyphenated eclipse-knight is accepted above, while wizard matches no class and gets
        // the options list, spelled with underscores.
        console("classinfo wizard");
        assertEquals("Unknown class. Options: human, tank, speedster, assassin, archer, pyromancer, frostborn, vampire, "
                + "warden, alchemist, tempest, berserker, phantom, druid, eclipse_knight", last(console()));
    }

    @Test
    void classAdminSubcommandsActAsWritten() {
        Player alice = server.join("Alice", false);
        // Alice is refused here, while the console runs every subcommand that follows.
        server.dispatch(alice, "classadmin info");
        assertEquals("You do not have permission.", last(alice));
        console("classadmin setclass Alice tank");
        assertEquals("TANK", classOf(alice));
        console("classadmin setclass Nobody tank");
        assertEquals("That player must be online.", last(console()));
        console("classadmin reroll Alice");
        assertTrue(last(console()).startsWith("Rerolled Alice to "));
        // Asking for 100 catalysts hands out 64.
        console("classadmin givecatalyst Alice 100");
        assertEquals("Gave 64 Class Catalyst item(s) to Alice.", last(console()));
        // A non-numeric amount gives two replies in order, the parse error and then the range
        // rule, so the last two messages are compared together.
        console("classadmin givecatalyst Alice many");
        assertEquals(List.of("That number is invalid.", "Amount must be 1 or higher."), console().messages().subList(
                console().messages().size() - 2, console().messages().size()));
        console("classadmin giverandomizer Alice");
        console("classadmin givepotion Alice druid 2");
        assertEquals(2, names(alice).stream().filter("Druid Essence"::equals).count(), "potions stack to one");
        assertTrue(names(alice).containsAll(List.of("Class Catalyst", "Class Randomizer")));
        // The damage change and the valid cooldown are checked later through the saved file, and
        // ability 3 falls outside 1 or 2, so it gets the combined rule message.
        console("classadmin setdamage tank incoming 0.5");
        console("classadmin setcooldown tank 2 5");
        console("classadmin setcooldown tank 3 5");
        assertEquals("Ability must be 1 or 2 and seconds must be 0 or higher.", last(console()));
        console("classadmin setdefault speedster");
        // The saved config must hold all three changes: tank incoming damage 0.5, tank ability 2
        // at 5 seconds, and speedster as the default class.
        assertEquals(0.5, savedConfig().getDouble("classes.tank.incoming-damage-multiplier"));
        assertEquals(5, savedConfig().getInt("classes.tank.cooldowns.ability2"));
        assertEquals("speedster", savedConfig().getString("settings.default-class"));
        console("classadmin setclass Alice warden");
        console("classadmin info Alice");
        assertEquals("Alice is Warden.", last(console()));
    }

    @Test
    void reloadRereadsConfigAndLoreFromDisk() throws IOException {
        Player alice = server.join("Alice", false);
        // Both files are replaced with minimal YAML before the reload, so the 7s cooldown and the
        // catalyst name Fate Stone can only come from the rewritten files.
        Files.writeString(dataFile("config.yml").toPath(), "classes:\n  tank:\n    cooldowns:\n      ability1: 7\n");
        Files.writeString(dataFile("lore.yml").toPath(), "class-catalyst:\n  name: '&6Fate Stone'\n");
        console("classadmin reload");
        assertEquals("Class SMP config reloaded.", last(console()));
        console("classinfo tank");
        assertTrue(console().messages().contains("Ability 1: Bulwark Guard: shield dome, Resistance, ally guard, enemy Weakness. (7s)"));
        console("classadmin givecatalyst Alice");
        assertTrue(names(alice).contains("Fate Stone"));
    }

    @Test
    void trustIsSavedAndOnlyMutualTrustSparesPlayers() {
        Player alice = server.join("Alice", false);
        Player bob = server.join("Bob", false);
        // Trusting oneself is refused, and trusting Bob stores his UUID string in data.yml under
        // Alice's UUID.
        server.dispatch(alice, "trust add Alice");
        assertEquals("Choose an online player other than yourself.", last(alice));
        server.dispatch(alice, "trust add Bob");
        assertEquals(List.of(bob.getUniqueId().toString()),
                YamlConfiguration.loadConfiguration(dataFile("data.yml")).getStringList("players." + alice.getUniqueId() + ".trust"));
        // While only Alice trusts Bob, her Blood Siphon still hits him, and he drops from 20 to
        // 16.5 health.
        console("classadmin setclass Alice vampire");
        server.dispatch(alice, "ability 1");
        assertEquals("Used Blood Siphon.", last(alice), "one-sided trust spares nobody");
        assertEquals(16.5, bob.getHealth());

        // Cooldowns are reset before the second cast. Once Bob trusts Alice back he no longer
        // counts as a target, so the cast finds nobody close enough.
        console("cooldown Alice");
        server.dispatch(bob, "trust add Alice");
        server.dispatch(alice, "ability 1");
        assertEquals("No target close enough for Blood Siphon.", last(alice));
        server.dispatch(alice, "trust list");
        assertEquals("Trusted: Bob", last(alice));
        server.dispatch(alice, "trust remove Bob");
        assertEquals("Removed trust for Bob.", last(alice));
        server.dispatch(alice, "trust list");
        assertEquals("You have not trusted anyone.", last(alice));
    }

    @Test
    void menusOpenAndClicksNeverMoveTheirItems() {
        Player bob = server.join("Bob", false);
        Player alice = server.join("Alice", true);
        // Clicking slot 11 in the legendaries menu leaves Tidebreaker in place with nothing on
        // Bob's cursor, and Bob is then refused the items menu.
        server.dispatch(bob, "legendaries");
        assertEquals("Legendary Weapons", bob.getOpenInventory().getTitle());
        server.click(bob, 11, false);
        assertEquals("Tidebreaker", name(bob.getOpenInventory().getItem(11)));
        assertNull(bob.getItemOnCursor());
        server.dispatch(bob, "items");
        assertEquals("You do not have permission.", last(bob));

        server.dispatch(alice, "items");
        // In the items menu a click adds a copy to Alice's inventory while the menu slot keeps its
        // catalyst.
        server.click(alice, 10, false);
        assertEquals("Added test item to your inventory.", last(alice));
        assertEquals("Class Catalyst", name(alice.getOpenInventory().getItem(10)));
        assertTrue(names(alice).contains("Class Catalyst"));
        server.dispatch(alice, "recipes");
        assertEquals(Material.NETHER_STAR, alice.getOpenInventory().getItem(20).getType());
        // A click of the other kind on the recipe's nether star also leaves it where it was.
        server.click(alice, 20, true);
        assertEquals(Material.NETHER_STAR, alice.getOpenInventory().getItem(20).getType());

        // A plain chest is not one of the plugin's menus, so clicking in it picks the diamond up
        // as normal.
        Inventory chest = Bukkit.createInventory(null, 9, "Chest");
        chest.setItem(0, new ItemStack(Material.DIAMOND));
        alice.openInventory(chest);
        server.click(alice, 0, false);
        assertEquals(Material.DIAMOND, alice.getItemOnCursor().getType(), "other menus are left alone");
    }

    @Test
    void cooldownResetClearsThePlayersCooldowns() {
        Player bob = server.join("Bob", false);
        // The second cast is blocked by Adrenaline's cooldown. The console then has to name a
        // player, the reset message reaches both sides, and the next cast works.
        server.dispatch(bob, "ability 1");
        server.dispatch(bob, "ability 1");
        assertTrue(last(bob).startsWith("Adrenaline is cooling down"));
        server.dispatch(bob, "cooldown");
        assertEquals("You do not have permission.", last(bob));
        console("cooldown");
        assertEquals("Use /cooldown [player].", last(console()));
        console("cooldown Bob");
        assertEquals("Reset cooldowns for Bob.", last(console()));
        assertEquals("Your ability cooldowns were reset.", last(bob));
        server.dispatch(bob, "ability 1");
        assertEquals("Used Adrenaline.", last(bob));
    }

    @Test
    void settingsPrintToggleAndStore() {
        Player bob = server.join("Bob", false);
        // Printing lists each setting with its value, and toggling swap-offhand writes false under
        // settings.ability-inputs.
        console("settings");
        assertTrue(console().messages().containsAll(List.of("swap-offhand: true", "particle-quality: 1.0")));
        console("settings toggle swap-offhand");
        assertEquals("Updated swap-offhand to false.", last(console()));
        assertFalse(savedConfig().getBoolean("settings.ability-inputs.swap-offhand"));
        console("settings toggle nothing");
        assertTrue(last(console()).startsWith("Unknown setting. Options: "));
        // A particle quality of 5 is saved as 3.0, so the value is held at a maximum of 3.
        console("settings particle-quality 5");
        assertEquals(3.0, savedConfig().getDouble("settings.particle-quality"));
        // Bob may view the settings but not toggle them, and the view shows the toggle the console
        // made.
        server.dispatch(bob, "settings toggle class-events");
        assertEquals("You do not have permission.", last(bob));
        server.dispatch(bob, "settings view");
        assertTrue(bob.messages().contains("swap-offhand: false"));
    }

    @Test
    void settingsMenuClicksToggleAndCycleParticleQuality() {
        Player alice = server.join("Alice", true);
        server.dispatch(alice, "settings");
        assertEquals("Class SMP Settings", alice.getOpenInventory().getTitle());
        // Slot 17 toggles the class-events switch. Slot 25 steps particle quality by 0.25: one
        // click kind raises it from 1.0 to 1.25, and two clicks of the other kind bring it down to
        // 0.75.
        server.click(alice, 17, false);
        assertEquals("Updated enabled to false.", last(alice));
        assertFalse(savedConfig().getBoolean("settings.class-events.enabled"));
        server.click(alice, 25, false);
        assertEquals("Particle quality is now 1.25.", last(alice));
        server.click(alice, 25, true);
        server.click(alice, 25, true);
        assertEquals(0.75, savedConfig().getDouble("settings.particle-quality"));
    }

    @Test
    void withdrawBottlesTheClassAndGoesBackToTheDefault() {
        Player alice = server.join("Alice", false);
        console("classadmin setclass Alice warden");
        // Withdrawing Warden puts a Warden Essence in the inventory and sets Alice back to the
        // default class, which is Human here.
        server.dispatch(alice, "withdraw");
        assertEquals("Withdrew Warden into a class essence potion.", last(alice));
        assertEquals("HUMAN", classOf(alice));
        assertTrue(names(alice).contains("Warden Essence"));
    }

    @Test
    void tabCompletionOffersTheRoutersCompletions() {
        Player alice = server.join("Alice", true);
        Player bob = server.join("Bob", false);
        // Completions are filtered by the typed prefix: the four set subcommands for Alice,
        // nothing for Bob under classadmin, online names for trust add, and preset durations once
        // an event is named.
        assertEquals(List.of("setclass", "setdamage", "setcooldown", "setdefault"), server.tabComplete(alice, "classadmin s"));
        assertEquals(List.of(), server.tabComplete(bob, "classadmin "));
        assertEquals(List.of("druid"), server.tabComplete(alice, "classadmin givepotion Bob d"));
        assertEquals(List.of("Alice", "Bob"), server.tabComplete(bob, "trust add "));
        assertEquals(List.of("iron_siege"), server.tabComplete(console(), "events start i"));
        assertEquals(List.of("60", "120", "180", "300"), server.tabComplete(console(), "events start frostfall "));
    }
}
