// Stand-in for the Paper 1.21 server's console (not the real one): starts the server in the current folder, loads plugins/*.jar,
// and reads lines from standard input, as the console and on behalf of players, until "stop" or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class Console {
    private final Server server;

    private Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(new File("."));
        server.setOutput(System.out::println);
        server.loadPlugins();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // "stop" ends this loop and disables the plugins here instead of being dispatched as a
        // command.
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            try {
                console.run(line);
            } catch (ArrayIndexOutOfBoundsException ex) {
                System.out.println("Error: too few words in \"" + line.strip() + "\"");
            } catch (RuntimeException ex) {
                System.out.println("Error: " + ex.getMessage());
            }
        }
        server.stop();
    }

    private void run(String line) {
        String[] words = line.strip().split("\\s+");
        // Words such as join, as, craft and wait are not server commands; only the default case
        // passes the line on as a real console would.
        switch (words[0]) {
            case "" -> { }
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "as" -> server.dispatch(player(words[1]), rest(line, 2));
            case "tab" -> {
                var completions = server.tabComplete(words[1].equals("console") ? server.getConsoleSender() : player(words[1]), rest(line, 2));
                System.out.println(completions.isEmpty() ? "(no completions)" : String.join(" ", completions));
            }
            case "hold" -> player(words[1]).getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
            case "use" -> server.use(player(words[1]), words.length > 2 && words[2].equals("offhand"));
            case "sneak" -> player(words[1]).setSneaking(words[2].equals("on"));
            case "swap" -> server.swap(player(words[1]));
            case "drink" -> server.drink(player(words[1]));
            case "click" -> server.click(player(words[1]), Integer.parseInt(words[2]), words.length > 3 && words[3].equals("right"));
            case "give" -> player(words[1]).getInventory().addItem(new ItemStack(Material.valueOf(words[2].toUpperCase()),
                    words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "craft" -> {
                Material[] grid = new Material[9];
                for (int cell = 0; cell < 9; cell++) {
                    grid[cell] = Material.valueOf(words[cell + 2].toUpperCase());
                }
                ItemStack result = server.craft(player(words[1]), grid);
                System.out.println(result == null ? "Nothing crafted." : "Crafted " + describe(result));
            }
            case "spawn" -> server.spawn(words[1], location(words, 2));
            case "tp" -> entity(words[1]).teleport(location(words, 2));
            case "attack" -> entity(words[2]).damage(Double.parseDouble(words[3]), entity(words[1]));
            case "shoot" -> server.shoot(entity(words[1]), entity(words[2]), Double.parseDouble(words[3]));
            case "tick" -> server.tick(Integer.parseInt(words[1]));
            case "wait" -> {
                // Unlike "tick", which runs at once, this sleeps 50 ms per tick, so "wait 1.5"
                // runs 30 ticks over about 1.5 seconds.
                for (int tick = 0; tick < Double.parseDouble(words[1]) * 20; tick++) {
                    server.tick(1);
                    pause();
                }
            }
            case "inv" -> list(player(words[1]).getInventory());
            case "menu" -> {
                InventoryView view = player(words[1]).getOpenInventory();
                System.out.println(view == null ? "No menu open." : view.getTitle());
                if (view != null) {
                    list(view.getTopInventory());
                }
            }
            case "status" -> {
                LivingEntity entity = entity(words[1]);
                System.out.println(entity.getName() + ": health " + entity.getHealth() + (entity.isDead() ? " (dead)" : "")
                        + ", at " + entity.getLocation() + ", effects " + entity.getActivePotionEffects()
                        + ", fire ticks " + entity.getFireTicks() + ", velocity " + entity.getVelocity());
            }
            case "block" -> System.out.println(server.getWorld().getBlockAt(Integer.parseInt(words[1]),
                    Integer.parseInt(words[2]), Integer.parseInt(words[3])).getType());
            default -> server.dispatch(server.getConsoleSender(), line);
        }
    }

    /** The line after its first words, keeping a trailing space. */
    private static String rest(String line, int skipped) {
        return line.stripLeading().split("\\s+", skipped + 1)[skipped];
    }

    private Location location(String[] words, int from) {
        float yaw = words.length > from + 4 ? Float.parseFloat(words[from + 3]) : 0;
        float pitch = words.length > from + 4 ? Float.parseFloat(words[from + 4]) : 0;
        return new Location(server.getWorld(), Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
                Double.parseDouble(words[from + 2]), yaw, pitch);
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name + " is online");
        }
        return player;
    }

    private LivingEntity entity(String name) {
        LivingEntity entity = server.getEntity(name);
        if (entity == null) {
            throw new IllegalArgumentException("no player or mob named " + name);
        }
        return entity;
    }

    private static void list(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                System.out.println(slot + " " + describe(inventory.getItem(slot)));
            }
        }
    }

    private static String describe(ItemStack item) {
        var name = item.hasItemMeta() ? item.getItemMeta().displayName() : null;
        return item + (name == null ? "" : " " + PlainTextComponentSerializer.plainText().serialize(name));
    }

    /** Ticks at the server's pace of 20 a second. */
    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
