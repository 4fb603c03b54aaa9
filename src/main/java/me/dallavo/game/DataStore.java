/*
 * Keeps each player's class and one-way trust set in memory, backed by data.yml in the plugin data
 * folder. The file is read once in the constructor, and every mutator rewrites it in full through
 * save. Trust maps an owner to the players it trusts; mutual trust needs both directions stored.
 */
package me.dallavo.game;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.dallavo.DallaVoPlugin;
import me.dallavo.PlayerClass;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class DataStore {
    private final DallaVoPlugin plugin;
    private final File file;
    private final FileConfiguration config;
    private final Map<UUID, PlayerClass> classes = new HashMap<>();
    private final Map<UUID, Set<UUID>> trust = new HashMap<>();

    public DataStore(DallaVoPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
        this.config = YamlConfiguration.loadConfiguration(file);
        load();
    }

    /**
     * The class is stored before the trust list is parsed. If a trusted id is not a valid UUID,
     * the warning is logged and that player's trust set is dropped, but the class stays. An
     * unknown class name is ignored without a warning.
     */
    private void load() {
        ConfigurationSection players = config.getConfigurationSection("players");
        if (players == null) {
            return;
        }
        for (String rawUuid : players.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(rawUuid);
                String clsName = players.getString(rawUuid + ".class");
                if (clsName != null) {
                    PlayerClass.parse(clsName).ifPresent(cls -> classes.put(uuid, cls));
                }
                Set<UUID> trusted = new HashSet<>();
                for (String trustedId : players.getStringList(rawUuid + ".trust")) {
                    trusted.add(UUID.fromString(trustedId));
                }
                trust.put(uuid, trusted);
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Skipping invalid data entry: " + rawUuid);
            }
        }
    }

    /**
     * Clears the players section and writes only players who have a class entry, so the trust set
     * of an owner with no class is not written. Trusted ids are sorted to keep the file order
     * stable. An IOException is logged and not rethrown.
     */
    public void save() {
        config.set("players", null);
        for (Map.Entry<UUID, PlayerClass> entry : classes.entrySet()) {
            String path = "players." + entry.getKey();
            config.set(path + ".class", entry.getValue().name());
            Set<String> trusted = new HashSet<>();
            for (UUID uuid : trust.getOrDefault(entry.getKey(), Collections.emptySet())) {
                trusted.add(uuid.toString());
            }
            config.set(path + ".trust", trusted.stream().sorted().toList());
        }
        try {
            config.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not save data.yml: " + ex.getMessage());
        }
    }

    public PlayerClass getClass(UUID uuid) {
        return classes.get(uuid);
    }

    public void setClass(UUID uuid, PlayerClass cls) {
        classes.put(uuid, cls);
        save();
    }

    public boolean hasClass(UUID uuid) {
        return classes.containsKey(uuid);
    }

    public void addTrust(UUID owner, UUID target) {
        trust.computeIfAbsent(owner, ignored -> new HashSet<>()).add(target);
        save();
    }

    public void removeTrust(UUID owner, UUID target) {
        // Creates an empty set for an owner who has none before removing, and still saves.
        trust.computeIfAbsent(owner, ignored -> new HashSet<>()).remove(target);
        save();
    }

    public boolean trusts(UUID owner, UUID target) {
        return trust.getOrDefault(owner, Collections.emptySet()).contains(target);
    }

    public Set<UUID> trusted(UUID owner) {
        // Returns a read-only view of the owner's live set, or an empty set if the owner has none.
        return Collections.unmodifiableSet(trust.getOrDefault(owner, Collections.emptySet()));
    }
}
