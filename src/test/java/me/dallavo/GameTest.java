/*
 * Exercises abilities, timed passives, class events and world objectives by sending commands and
 * advancing the test server's ticks, twenty to a second. Each test reads back effects, block
 * types, health, action bars or the console's last message after a given number of ticks.
 * Deadlines kept in wall-clock milliseconds are driven through expire on the named manager field.
 * After that, the next timer tick ends or starts the event or objective.
 */
package me.dallavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class GameTest extends ServerTest {
    @Test
    void abilityCastsWithPerClassCooldownsAndTheHudShowsThem() {
        Player alice = server.join("Alice", false);
        // Human's first ability gives Speed at amplifier 1. The recast is blocked by its cooldown,
        // and slot 3 gets the usage hint.
        server.dispatch(alice, "ability 1");
        assertEquals("Used Adrenaline.", last(alice));
        assertEquals(1, alice.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        server.dispatch(alice, "ability 1");
        assertTrue(last(alice).startsWith("Adrenaline is cooling down for "));
        server.dispatch(alice, "ability 3");
        assertEquals("Use /ability <1|2>.", last(alice));
        // After one second the HUD action bar shows the first ability's remaining seconds and the
        // second ability as ready.
        server.tick(20);
        assertTrue(alice.actionBars().getLast().matches("⚔ Adrenaline: \\d+s \\| ✦ Second Wind: READY"));

        console("classadmin setclass Alice assassin");
        // With no target in range the cast fails without starting a cooldown. Once the zombie
        // spawns three blocks away, the next cast succeeds, hurts it and leaves Alice within 1.5
        // blocks of it.
        server.dispatch(alice, "ability 1");
        assertEquals("No target close enough for Shadow Step.", last(alice));
        LivingEntity zombie = server.spawn("Zombie", at(3, 0.5));
        server.dispatch(alice, "ability 1");
        assertEquals("Used Shadow Step.", last(alice), "the failed cast started no cooldown");
        assertTrue(zombie.getHealth() < 20);
        assertTrue(alice.getLocation().distance(zombie.getLocation()) < 1.5, "stepped behind the target");
    }

    @Test
    void icePrisonFillsOnlyPassableBlocksAndRestoresThem() {
        Player alice = server.join("Alice", false);
        server.spawn("Zombie", at(3.5, 0.5));
        // The moss block is solid, so the prison leaves it alone, while the open spaces become
        // blue ice at ground level and packed ice higher up.
        server.getWorld().getBlockAt(4, 64, 0).setType(Material.MOSS_BLOCK);
        console("classadmin setclass Alice frostborn");
        server.dispatch(alice, "ability 1");
        assertEquals(Material.BLUE_ICE, server.getWorld().getBlockAt(2, 64, 0).getType());
        assertEquals(Material.PACKED_ICE, server.getWorld().getBlockAt(3, 66, 0).getType());
        assertEquals(Material.MOSS_BLOCK, server.getWorld().getBlockAt(4, 64, 0).getType());
        // After 85 ticks the ice is back to air and the moss is untouched.
        server.tick(85);
        assertEquals(Material.AIR, server.getWorld().getBlockAt(2, 64, 0).getType());
        assertEquals(Material.AIR, server.getWorld().getBlockAt(3, 66, 0).getType());
        assertEquals(Material.MOSS_BLOCK, server.getWorld().getBlockAt(4, 64, 0).getType());
    }

    @Test
    void arrowRainFallsOnAGridCentredOnTheTarget() {
        Player alice = server.join("Alice", false);
        alice.teleport(new Location(server.getWorld(), 0.5, 64, 0.5, 0, 60));
        // Looking down at the block 10 ahead, whose corner the rain's 3x3 grid is centred on.
        Location target = alice.getTargetBlockExact(24).getLocation();
        // The two mobs stand 1.2 blocks diagonally either side of that corner, at opposite corners
        // of the grid.
        List<LivingEntity> corners = List.of(server.spawn("Near", target.clone().add(-1.2, 1, -1.2)),
                server.spawn("Far", target.clone().add(1.2, 1, 1.2)));
        console("classadmin setclass Alice archer");
        server.dispatch(alice, "ability 1");
        server.tick(60);
        // A ranged hit from an archer is raised by 15%, so each mob's 1.7 becomes 1.955 and leaves
        // it at 18.045.
        corners.forEach(mob -> assertEquals(20 - 1.7 * 1.15, mob.getHealth(), 1e-9, mob.getName()));
    }

    @Test
    void eventsStartStopAndBoostTheirClasses() {
        Player alice = server.join("Alice", false);
        console("classadmin setclass Alice vampire");
        console("events");
        assertEquals("No class event is active.", last(server.getConsoleSender()));
        // Five seconds is below the ten-second minimum. The status line accepts 60 or 59 because
        // time may pass between the start and the query.
        console("events start blood-moon 5");
        assertEquals("Event duration must be at least 10 seconds.", last(server.getConsoleSender()));
        console("events start blood_moon 60");
        assertTrue(alice.messages().contains("Class Event: Blood Moon - Vampire and Assassin pressure rises."));
        console("events status");
        assertTrue(last(server.getConsoleSender()).matches("Active event: Blood Moon \\((60|59)s\\)"));
        // Two seconds into Blood Moon the Vampire has Speed from the event. Alice is refused stop,
        // then the console ends the event and players are told.
        server.tick(40);
        assertTrue(alice.hasPotionEffect(PotionEffectType.SPEED));
        server.dispatch(alice, "events stop");
        assertEquals("You do not have permission.", last(alice));
        console("events stop");
        assertTrue(alice.messages().contains("Class event ended: Blood Moon."));
        assertEquals("Stopped the active class event.", last(server.getConsoleSender()));
    }

    @Test
    void theEventTimerEndsEventsAndStartsThemOnItsInterval() throws ReflectiveOperationException {
        console("events start frostfall 10");
        // Once the end deadline is expired, the next timer run ends Frostfall. Two more seconds
        // start nothing until the auto-start deadline is expired as well.
        expire("classEventManager", "endsAtMillis");
        server.tick(40);
        assertEquals("Class event ended: Frostfall.", last(server.getConsoleSender()));
        server.tick(40);
        assertEquals("Class event ended: Frostfall.", last(server.getConsoleSender()), "the next start waits its interval");
        expire("classEventManager", "nextAutoStartMillis");
        server.tick(40);
        assertTrue(last(server.getConsoleSender()).startsWith("Class Event: "));
    }

    @Test
    void aLonePlayerCapturesTheObjectiveForItsReward() {
        Player alice = server.join("Alice", true);
        // With capture cut to five seconds, each second alone on the point adds 20%, so 80 ticks
        // reach 80% and 20 more complete the capture.
        plugin.getConfig().set("settings.world-objectives.capture-seconds", 5);
        alice.teleport(at(20.5, -7.5));
        // The shrine is placed at Alice's block, reported as 20 64 -8 for her position 20.5, -7.5.
        server.dispatch(alice, "objectives sethere class-shrine");
        assertEquals("Set Class Shrine location to your current block.", last(alice));
        console("objectives start class_shrine");
        assertTrue(alice.messages().contains("World Objective: Class Shrine is active at world 20 64 -8."));
        server.tick(80);
        console("objectives status");
        assertTrue(last(server.getConsoleSender()).startsWith("Active objective: Class Shrine 80% | "));
        server.tick(20);
        assertTrue(alice.messages().contains("Alice captured Class Shrine."));
        // The capture hands out a fragment, a core, a randomizer and Regeneration at amplifier 1.
        assertTrue(names(alice).containsAll(List.of("Class Shrine Potion Fragment", "Class Shrine Core", "Class Randomizer")));
        assertEquals(1, alice.getPotionEffect(PotionEffectType.REGENERATION).getAmplifier());
        console("objectives");
        assertEquals("No world objective is active.", last(server.getConsoleSender()));
    }

    @Test
    void contestsAndAbsenceDrainCaptureAndTheTimerEndsAndStartsObjectives() throws ReflectiveOperationException {
        Player alice = server.join("Alice", false);
        Player bob = server.join("Bob", false);
        plugin.getConfig().set("settings.world-objectives.capture-seconds", 5);
        // With both players present the objective is contested and stays at 0%. Bob then moves
        // away, so three seconds alone give Alice 60%, and one second after she also leaves the
        // bar drops to 40%.
        console("objectives start storm_tower");
        server.tick(20);
        assertTrue(alice.actionBars().contains("Storm Tower contested | 0%"));
        bob.teleport(at(30, 30));
        server.tick(60);
        alice.teleport(at(-30, 30));
        server.tick(20);
        console("objectives status");
        assertTrue(last(server.getConsoleSender()).startsWith("Active objective: Storm Tower 40% | "));
        expire("worldObjectiveManager", "endsAtMillis");
        server.tick(20);
        assertEquals("World objective ended: Storm Tower.", last(server.getConsoleSender()));
        expire("worldObjectiveManager", "nextStartMillis");
        server.tick(20);
        // Starting a new objective sends more than one console line, so the announcement is the
        // second-to-last message.
        assertTrue(server.getConsoleSender().messages().get(server.getConsoleSender().messages().size() - 2).startsWith("World Objective: "));
    }

    @Test
    void timedPassivesApplyEverySecond() {
        Player alice = server.join("Alice", false);
        // Passives are checked one second after each change. Tank gets Resistance and Slowness,
        // Pyromancer's fire goes out, Berserker gains Strength at 8 health but not at 10, and
        // Druid regenerates only while standing on grass.
        console("classadmin setclass Alice tank");
        server.tick(20);
        assertTrue(alice.hasPotionEffect(PotionEffectType.RESISTANCE) && alice.hasPotionEffect(PotionEffectType.SLOWNESS));
        console("classadmin setclass Alice pyromancer");
        alice.setFireTicks(100);
        server.tick(20);
        assertEquals(0, alice.getFireTicks());
        console("classadmin setclass Alice berserker");
        alice.setHealth(10);
        server.tick(20);
        assertFalse(alice.hasPotionEffect(PotionEffectType.STRENGTH));
        alice.setHealth(8);
        server.tick(20);
        assertTrue(alice.hasPotionEffect(PotionEffectType.STRENGTH));
        console("classadmin setclass Alice druid");
        server.tick(20);
        assertTrue(alice.hasPotionEffect(PotionEffectType.REGENERATION), "standing on grass");
        alice.teleport(at(0.5, 0.5).add(0, 5, 0));
        server.tick(60);
        assertFalse(alice.hasPotionEffect(PotionEffectType.REGENERATION), "standing on air");
    }
}
