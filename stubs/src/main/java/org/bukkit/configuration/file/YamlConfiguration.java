// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.logging.*;

import org.bukkit.Bukkit;
import org.bukkit.configuration.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;

// Parsed and written by SnakeYAML. (Extends FileConfiguration in the real API.)
public class YamlConfiguration extends MemorySection {
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setWidth(Integer.MAX_VALUE);
        String text = new Yaml(options).dump(toMap(this));
        return text.equals("{}\n") ? "" : text;
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        section.getValues(false).forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? toMap(s) : v));
        return out;
    }

    public void save(File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) Files.createDirectories(dir.toPath());
        Files.writeString(file.toPath(), saveToString());
    }

    public static YamlConfiguration loadConfiguration(File file) {
        // A missing file gives an empty configuration without logging in this stub, whereas Bukkit
        // logs the failure at SEVERE.
        if (!file.exists()) return new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            log("Cannot load " + file, e);
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // A top level that is not a map is silently ignored here, where Bukkit logs it as
            // invalid.
            if (new Yaml(new SafeConstructor(new LoaderOptions())).load(reader) instanceof Map<?, ?> root) {
                root.forEach((k, v) -> config.set(String.valueOf(k), v));
            }
        } catch (RuntimeException e) {
            log("Cannot load configuration", e);
        }
        return config;
    }

    private static void log(String message, Exception e) {
        (Bukkit.getServer() == null ? Logger.getGlobal() : Bukkit.getLogger()).log(Level.SEVERE, message, e);
    }
}
