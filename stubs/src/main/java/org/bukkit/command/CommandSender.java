// Stand-in for the Paper server API (not the real one): the console or a player, who can be sent messages.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(Component message);

    boolean hasPermission(String permission);

    /** Stand-in only: every message received, as plain text, for a test or the console to read. */
    List<String> messages();
}
