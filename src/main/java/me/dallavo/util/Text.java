/*
 * Turns ampersand-coded text into Adventure components and sends them to command senders, with
 * every path going through color and its one shared static serializer.
 */
package me.dallavo.util;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

public final class Text {
    private static final LegacyComponentSerializer AMPERSAND = LegacyComponentSerializer.legacyAmpersand();

    private Text() {}

    public static Component color(String message) {
        // A null message becomes an empty string, so an empty component is returned. For example,
        // "&aHi" deserializes to green "Hi".
        return AMPERSAND.deserialize(message == null ? "" : message);
    }

    /**
     * Output keeps input order one-to-one, and null entries give empty components.
     */
    public static List<Component> colorList(List<String> messages) {
        List<Component> components = new ArrayList<>();
        for (String message : messages) {
            components.add(color(message));
        }
        return components;
    }

    public static void send(CommandSender sender, String message) {
        sender.sendMessage(color(message));
    }
}
