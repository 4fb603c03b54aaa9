// Stand-in for the Paper server API (not the real one): a key under the plugin's lower-case name.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(JavaPlugin plugin, String key) {
        // Unlike Bukkit, which throws on characters outside its allowed set, this stub accepts any
        // key.
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }
}
