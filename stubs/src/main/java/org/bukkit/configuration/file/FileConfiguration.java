// Stand-in for the Paper server API (not the real one): a configuration kept in a file, with defaults it can copy in on save.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private final Options options = new Options();

    public final class Options {
        private boolean copyDefaults;

        public Options copyDefaults(boolean copy) {
            copyDefaults = copy;
            return this;
        }
    }

    protected FileConfiguration(Map<String, Object> values) {
        super(values);
    }

    public Options options() {
        return options;
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public abstract String saveToString();

    /** With copyDefaults on, keys that only the defaults hold are written too. */
    public void save(File file) throws IOException {
        if (options.copyDefaults && defaults != null) {
            copyDefaults();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }
}
