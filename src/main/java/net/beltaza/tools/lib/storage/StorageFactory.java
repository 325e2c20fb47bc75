/*
 * Builds a Storage backed by one YAML file in the plugin's data folder. The file name comes from
 * the section's file key, or statistics.yml when the section or the key is absent. YamlStorage
 * reads the whole file once, when it is constructed, and answers readAll from that tree in memory.
 * write changes only that tree, and nothing reaches disk until flush or close saves all of it.
 * readAll, write and flush synchronize on the instance, and close goes through flush.
 */
package net.beltaza.tools.lib.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Builds the storage that the {@code storage:} section describes: one YAML file in the data
 * folder, named by {@code file}.
 */
public final class StorageFactory {

    private StorageFactory() {
    }

    public static Storage baue(Plugin plugin, ConfigurationSection section) {
        // A null section and a missing key both fall back to statistics.yml, and the name is
        // resolved against the data folder.
        String name = section == null ? "statistics.yml" : section.getString("file", "statistics.yml");
        return new YamlStorage(new File(plugin.getDataFolder(), name));
    }

    /** Keeps the whole file in memory; written from one thread at a time. */
    private static final class YamlStorage implements Storage {

        private final File file;
        private final YamlConfiguration yaml;

        private YamlStorage(File file) {
            this.file = file;
            // loadConfiguration gives an empty configuration when the file does not exist yet, so
            // a first start begins with no rows.
            this.yaml = YamlConfiguration.loadConfiguration(file);
        }

        @Override
        public synchronized Map<String, Map<String, String>> readAll(String namespace) {
            Map<String, Map<String, String>> rows = new LinkedHashMap<>();
            ConfigurationSection all = yaml.getConfigurationSection(namespace);
            // A namespace absent from the file yields an empty map rather than null.
            if (all == null) return rows;
            for (String key : all.getKeys(false)) {
                ConfigurationSection row = all.getConfigurationSection(key);
                // A key that holds a plain value instead of a section is skipped.
                if (row == null) continue;
                Map<String, String> fields = new LinkedHashMap<>();
                for (String field : row.getKeys(false)) fields.put(field, row.getString(field));
                rows.put(key, fields);
            }
            return rows;
        }

        @Override
        public synchronized void write(String namespace, String key, Map<String, String> row) {
            // Each field becomes the path namespace.key.field, for example usage.<uuid>.used, so
            // fields of the row that are not in the map keep their old values.
            row.forEach((field, value) -> yaml.set(namespace + "." + key + "." + field, value));
        }

        @Override
        public synchronized void flush() {
            try {
                // This saves the whole tree, not only what was written since the last flush. The
                // IOException is wrapped unchecked because the Storage interface declares no
                // checked exceptions.
                yaml.save(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void close() {
            flush();
        }
    }
}
