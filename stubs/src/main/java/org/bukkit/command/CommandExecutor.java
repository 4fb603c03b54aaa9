// Stand-in for the Paper server API (not the real one).
package org.bukkit.command;

public interface CommandExecutor {
    /** False sends the command's usage from plugin.yml. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
