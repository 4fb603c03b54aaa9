// Stand-in for the Paper server API (not the real one): an online player, who keeps every message and action bar it receives as plain text.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final boolean op;
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private boolean sneaking;

    public Player(Location location, String name, boolean op) {
        super(location, name, offlineUuid(name));
        this.op = op;
    }

    /** As on an offline-mode server, the UUID follows from the name alone. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        Bukkit.getServer().print("[" + getName() + "] " + text);
    }

    /** Printed only when it differs from the bar already showing, as the HUD repeats itself every second. */
    public void sendActionBar(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        if (actionBars.isEmpty() || !actionBars.getLast().equals(text)) {
            Bukkit.getServer().print("[" + getName() + " actionbar] " + text);
        }
        actionBars.add(text);
    }

    @Override
    public List<String> messages() {
        return messages;
    }

    public List<String> actionBars() {
        return actionBars;
    }

    /** The one permission the plugin declares defaults to operators. */
    @Override
    public boolean hasPermission(String permission) {
        // The permission name is ignored in this stub; Paper checks the player's own permissions
        // for that name.
        return op;
    }

    public boolean isOnline() { return Bukkit.getServer().getOnlinePlayers().contains(this); }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    /**
     * Plays nothing in this stub, whereas Paper sends the sound to the player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {}

    /** The first block along the look direction that can't be walked through, within the range. */
    public Block getTargetBlockExact(int maxDistance) {
        Location at = getEyeLocation();
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.05) {
            if (!at.getBlock().isPassable()) {
                return at.getBlock();
            }
            at.add(at.getDirection().multiply(0.05));
        }
        return null;
    }

    /** A dead player stays in the world. */
    @Override
    protected void die() {}
}
