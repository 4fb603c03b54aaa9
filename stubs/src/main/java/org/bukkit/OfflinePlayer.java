// Stand-in for the Paper server API (not the real one): a player known by UUID, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** Null for a UUID this server has never seen. */
    String getName();
}
