/*
 * Checks the event handlers for joins, item use, drinking, hand swaps and hits by driving the test
 * server's simulated player actions. Each test sets classes and settings through console commands,
 * acts as a player, and then reads classes, items, messages or health. Two tests first clear slot
 * 0, where a first join puts its essence potion, so the later item lists hold only what the test
 * added.
 */
package me.dallavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class ListenerTest extends ServerTest {
    @Test
    void firstJoinGivesTheDefaultClassOneRolledPotionAndTheTextOnce() {
        // A first join sets Human and gives exactly one essence plus the starter text. After a
        // restart the player is already known, so joining again adds no item and sends no message.
        Player alice = server.join("Alice", false);
        assertEquals("HUMAN", classOf(alice));
        assertEquals(1, names(alice).size());
        assertTrue(names(alice).getFirst().endsWith(" Essence"));
        assertTrue(alice.messages().containsAll(List.of("Starter class: Human", "Use /classinfo to view abilities.")));
        restart();
        alice = server.join("Alice", false);
        assertEquals(List.of(), names(alice));
        assertEquals(List.of(), alice.messages());
    }

    @Test
    void catalystOpensTheClassMenuAndPickingAClassSpendsOne() {
        Player alice = server.join("Alice", false);
        // Using the catalyst only opens the menu. The catalyst is spent when slot 11 picks Tank,
        // which drops the stack from 2 to 1 and closes the menu.
        console("classadmin givecatalyst Alice 2");
        hold(alice, "Class Catalyst");
        server.use(alice, false);
        assertEquals("Class Catalyst", alice.getOpenInventory().getTitle());
        server.click(alice, 11, false);
        assertEquals("TANK", classOf(alice));
        assertEquals(1, alice.getInventory().getItemInMainHand().getAmount());
        assertNull(alice.getOpenInventory());

        // The menu is reopened and the catalyst is then taken out of the hand, so the pick in slot
        // 12 is refused and the class stays Tank.
        server.use(alice, false);
        alice.getInventory().setItemInMainHand(null);
        server.click(alice, 12, false);
        assertEquals("You need a Class Catalyst to change class.", last(alice));
        assertEquals("TANK", classOf(alice));
    }

    @Test
    void randomizerRollsVisiblyAndReturnsTheOldClassAsAPotion() {
        Player alice = server.join("Alice", false);
        alice.getInventory().setItem(0, null);
        console("classadmin setclass Alice warden");
        console("classadmin giverandomizer Alice 2");
        hold(alice, "Class Randomizer");
        // One randomizer is taken when it is used. The roll flashes every four ticks, from tick 0
        // to tick 16, and lands at tick 20, inside the 30 ticks run here.
        server.use(alice, false);
        assertEquals(1, alice.getInventory().getItemInMainHand().getAmount());
        int barsBefore = alice.actionBars().size();
        server.tick(30);
        assertTrue(alice.actionBars().size() - barsBefore >= 6, "names flash before the result");
        // The class named in the landing message, upper-cased with spaces turned into underscores,
        // must be the class now set, and the old Warden comes back as an essence.
        String chosen = last(alice).replaceAll("The randomizer chose (.+)\\.", "$1");
        assertEquals(chosen.toUpperCase().replace(' ', '_'), classOf(alice));
        assertTrue(names(alice).contains("Warden Essence"));
    }

    @Test
    void drinkingAnEssenceBecomesItsClassAndBottlesTheOldOne() {
        Player alice = server.join("Alice", false);
        alice.getInventory().setItem(0, null);
        console("classadmin setclass Alice tank");
        console("classadmin givepotion Alice druid");
        hold(alice, "Druid Essence");
        // Drinking the druid essence changes the class and bottles the old Tank, which is then the
        // only item. A plain potion maps to no class and is ignored.
        server.drink(alice);
        assertEquals("DRUID", classOf(alice));
        assertEquals(List.of("Tank Essence"), names(alice));
        alice.getInventory().setItemInMainHand(new ItemStack(Material.POTION));
        server.drink(alice);
        assertEquals("DRUID", classOf(alice), "a plain potion changes nothing");
    }

    @Test
    void swapAndRightClickInputsCastAbilitiesEachWhileSwitchedOn() {
        Player alice = server.join("Alice", false);
        // A swap casts ability 1 without sneaking and ability 2 with sneaking. After a cooldown
        // reset, a sneaking main-hand use casts 2 and an off-hand use casts 1.
        server.swap(alice);
        assertEquals("Used Adrenaline.", last(alice));
        alice.setSneaking(true);
        server.swap(alice);
        assertEquals("Used Second Wind.", last(alice));
        console("cooldown Alice");
        server.use(alice, false);
        assertEquals("Used Second Wind.", last(alice));
        alice.setSneaking(false);
        server.use(alice, true);
        assertEquals("Used Adrenaline.", last(alice));

        console("cooldown Alice");
        // With three inputs switched off, the swap key moves the held potion to the off hand, the
        // off-hand use casts nothing and /ability is refused, yet the sneaking swap still casts.
        console("settings toggle swap-offhand");
        console("settings toggle offhand-right-click");
        console("settings toggle command-input");
        ItemStack potion = alice.getInventory().getItemInMainHand();
        server.swap(alice);
        server.use(alice, true);
        server.dispatch(alice, "ability 1");
        assertEquals("The /ability input is disabled. Use the configured combat inputs instead.", last(alice));
        assertTrue(alice.getInventory().getItemInOffHand().isSimilar(potion), "the key swapped the hands instead");
        alice.setSneaking(true);
        server.swap(alice);
        assertEquals("Used Second Wind.", last(alice));
    }

    @Test
    void damageIsMultipliedByClassAndEventAndTrustedFriendlyFireIsCancelled() {
        Player alice = server.join("Alice", false);
        Player bob = server.join("Bob", false);
        console("classadmin setclass Alice berserker");
        console("classadmin setclass Bob tank");
        console("classadmin setdamage berserker outgoing 2");
        console("classadmin setdamage tank incoming 0.5");
        // The Berserker's outgoing 2 times the Tank's incoming 0.5 leaves the 4 damage at 4, so
        // Bob drops to 16.
        bob.damage(4, alice);
        assertEquals(16, bob.getHealth(), 1e-9);
        console("events start iron_siege 60");
        bob.damage(4, alice);
        assertEquals(16 - 4 * 0.94, bob.getHealth(), 1e-9);
        LivingEntity zombie = server.spawn("Zombie", at(0.5, 0.5));
        // Under Iron Siege the zombie still loses exactly 3 times 2. So the event leaves the
        // Berserker's outgoing factor at 1, and the 0.94 falls on the Tank's incoming damage.
        zombie.damage(3, alice);
        assertEquals(14, zombie.getHealth(), 1e-9);

        // With trust on both sides, the melee hit and the arrow are both cancelled. Switching the
        // setting off lets the next hit through.
        server.dispatch(alice, "trust add Bob");
        server.dispatch(bob, "trust add Alice");
        double before = bob.getHealth();
        bob.damage(4, alice);
        server.shoot(alice, bob, 4);
        assertEquals(before, bob.getHealth());
        console("settings toggle friendly-fire-trust-disabled");
        bob.damage(1, alice);
        assertTrue(bob.getHealth() < before);
    }

    @Test
    void combatPassivesApplyOnHits() {
        Player alice = server.join("Alice", false);
        Player bob = server.join("Bob", false);
        LivingEntity zombie = server.spawn("Zombie", at(0.5, 0.5));
        console("classadmin setclass Alice assassin");
        // At z -1 Alice stands on the side the zombie faces away from, so the hit is multiplied by
        // 1.3. From z 2 it stays at 2.
        alice.teleport(at(0.5, -1));
        zombie.damage(2, alice);
        assertEquals(20 - 2 * 1.3, zombie.getHealth(), 1e-9, "from behind");
        alice.teleport(at(0.5, 2));
        zombie.damage(2, alice);
        assertEquals(20 - 2 * 1.3 - 2, zombie.getHealth(), 1e-9, "from the front");

        console("classadmin setclass Alice archer");
        // Bob, as Human, takes the archer's arrow at 4 times 1.15, which is 4.6.
        server.shoot(alice, bob, 4);
        assertEquals(20 - 4 * 1.15, bob.getHealth(), 1e-9);
        console("classadmin setclass Alice pyromancer");
        zombie.damage(1, alice);
        assertTrue(zombie.getFireTicks() > 0);
        console("classadmin setclass Alice frostborn");
        zombie.damage(1, alice);
        assertTrue(zombie.hasPotionEffect(PotionEffectType.SLOWNESS));
        console("classadmin setclass Alice vampire");
        // Going from 10 to 11.5 shows the heal held at the 1.5 cap, since 15% of a 20-damage hit
        // would be 3.
        alice.setHealth(10);
        zombie.damage(20, alice);
        assertEquals(11.5, alice.getHealth(), 1e-9, "healing is capped");
        assertFalse(zombie.isValid());
        console("classadmin setclass Bob phantom");
        // Any hit on a Phantom gives the Phantom Speed.
        bob.damage(1, alice);
        assertTrue(bob.hasPotionEffect(PotionEffectType.SPEED));
    }
}
