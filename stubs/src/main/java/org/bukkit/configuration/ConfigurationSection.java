// Stand-in for the Paper server API (not the real one): nested values reached by dotted paths, with an optional defaults section.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> values;
    protected ConfigurationSection defaults;

    public ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    /** The value at the path in this section alone, or null. */
    @SuppressWarnings("unchecked")
    public Object get(String path) {
        // Bukkit's get falls back to the defaults for a path not set, but this one reads only this
        // section's values, so a path set only in the defaults gives null.
        Object current = values;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> map)) {
                return null;
            }
            current = ((Map<String, Object>) map).get(part);
        }
        return current;
    }

    /** Makes the sections on the way; null removes the value. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> map = values;
        for (int index = 0; index < parts.length - 1; index++) {
            if (!(map.get(parts[index]) instanceof Map)) {
                if (value == null) {
                    return;
                }
                map.put(parts[index], new LinkedHashMap<String, Object>());
            }
            map = (Map<String, Object>) map.get(parts[index]);
        }
        if (value == null) {
            map.remove(parts[parts.length - 1]);
        } else {
            map.put(parts[parts.length - 1], value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null || defaults != null && defaults.contains(path);
    }

    /** The keys of this level; nothing here asks for deeper ones. */
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored. Bukkit with deep true also lists nested keys as dotted paths,
        // while this always returns only this section's top-level keys.
        return new LinkedHashSet<>(values.keySet());
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }

    private Object fromDefaults(String path) {
        return defaults == null ? null : defaults.get(path);
    }

    public String getString(String path) {
        Object def = fromDefaults(path);
        return getString(path, def == null ? null : def.toString());
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, fromDefaults(path) instanceof Boolean value && value);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path) {
        return getInt(path, fromDefaults(path) instanceof Number value ? value.intValue() : 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, fromDefaults(path) instanceof Number value ? value.doubleValue() : 0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    /** Empty, never null, when the path holds no list. */
    public List<String> getStringList(String path) {
        Object value = get(path);
        if (value == null) {
            value = fromDefaults(path);
        }
        return value instanceof List<?> list ? list.stream().filter(Objects::nonNull).map(Object::toString).toList() : new ArrayList<>();
    }

    /** Adds what only the defaults hold, keeping every value already set. */
    protected void copyDefaults() {
        copyMissing(defaults.values, values);
    }

    @SuppressWarnings("unchecked")
    private static void copyMissing(Map<String, Object> from, Map<String, Object> to) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            to.putIfAbsent(entry.getKey(), entry.getValue() instanceof Map ? new LinkedHashMap<String, Object>() : entry.getValue());
            if (entry.getValue() instanceof Map<?, ?> section && to.get(entry.getKey()) instanceof Map<?, ?> target) {
                copyMissing((Map<String, Object>) section, (Map<String, Object>) target);
            }
        }
    }
}
