/*
 * Holds ability cooldowns in memory as absolute expiry times in milliseconds, keyed by
 * "uuid:CLASSNAME:ability". Because the class is part of the key, each class a player holds keeps
 * its own timers. Expired entries stay in the map until reset removes them.
 */
package me.dallavo.game;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.dallavo.PlayerClass;

public final class CooldownManager {
    private final Map<String, Long> cooldowns = new HashMap<>();

    public boolean isReady(UUID uuid, PlayerClass cls, int ability) {
        return remainingMillis(uuid, cls, ability) <= 0;
    }

    public void start(UUID uuid, PlayerClass cls, int ability, int seconds) {
        cooldowns.put(key(uuid, cls, ability), System.currentTimeMillis() + seconds * 1000L);
    }

    public long remainingSeconds(UUID uuid, PlayerClass cls, int ability) {
        long ms = remainingMillis(uuid, cls, ability);
        // Rounds partial seconds up, so 1001 ms left gives 2.
        return ms <= 0 ? 0 : (ms + 999) / 1000;
    }

    public void reset(UUID uuid) {
        // Removes every entry for the player across all classes. The trailing colon keeps the
        // match on the whole UUID.
        cooldowns.keySet().removeIf(key -> key.startsWith(uuid.toString() + ":"));
    }

    private long remainingMillis(UUID uuid, PlayerClass cls, int ability) {
        return cooldowns.getOrDefault(key(uuid, cls, ability), 0L) - System.currentTimeMillis();
    }

    private String key(UUID uuid, PlayerClass cls, int ability) {
        return uuid + ":" + cls.name() + ":" + ability;
    }
}
