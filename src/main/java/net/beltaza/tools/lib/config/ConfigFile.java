package net.beltaza.tools.lib.config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One YAML file in the plugin's data folder. A missing file is first written from the copy
 * shipped in the jar, then read.
 */
public final class ConfigFile {

    /** Per plugin, the one instance handed out for each file name by {@link #shared}. */
    private static final Map<JavaPlugin, Map<String, ConfigFile>> SHARED = new WeakHashMap<>();

    private final JavaPlugin plugin;
    private final String name;
    private YamlConfiguration yaml;

    public ConfigFile(JavaPlugin plugin, String name) {
        this.plugin = plugin;
        this.name = name;
    }

    /** The same instance for every caller that asks for this file of this plugin. */
    public static synchronized ConfigFile shared(JavaPlugin plugin, String name) {
        return SHARED.computeIfAbsent(plugin, p -> new HashMap<>())
            .computeIfAbsent(name, n -> new ConfigFile(plugin, n));
    }

    /**
     * Reads the file; {@code again} false keeps what was read before, true always reads anew.
     */
    public ConfigFile load(boolean again) {
        if (yaml != null && !again) return this;
        File file = new File(plugin.getDataFolder(), name);
        if (!file.exists() && plugin.getResource(name) != null) plugin.saveResource(name, false);
        yaml = YamlConfiguration.loadConfiguration(file);
        return this;
    }

    public YamlConfiguration yaml() {
        return yaml;
    }

    /** The path of the file inside the data folder. */
    public String realPath() {
        return name;
    }
}
