// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    private boolean isEnabled;
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;

    public JavaPlugin() {}

    // Called by the stand-in loader through reflection (package-private, as in the real API).
    final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader,
                    Logger logger) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = loader;
        this.logger = logger;
    }

    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final Server getServer() { return server; }
    @Override public final boolean isEnabled() { return isEnabled; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final String getName() { return description.getName(); }
    @Override public Logger getLogger() { return logger; }
    @Override public void onLoad() {}
    @Override public void onEnable() {}
    @Override public void onDisable() {}

    protected final void setEnabled(boolean enabled) {
        if (isEnabled == enabled) return;
        isEnabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override public InputStream getResource(String filename) { return classLoader.getResourceAsStream(filename); }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        File outFile = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("No embedded resource '" + resourcePath + "'");
            // An existing file is kept silently here, while Bukkit logs a warning that it already
            // exists.
            if (outFile.exists() && !replace) return;
            Files.createDirectories(outFile.getParentFile().toPath());
            Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + outFile + ": " + e);
        }
    }

    public PluginCommand getCommand(String name) {
        // Only the bare lowercased name is tried in this stub, while Bukkit then retries with the
        // plugin name and a colon as prefix.
        PluginCommand command = server.getPluginCommand(name.toLowerCase(Locale.ROOT));
        return command != null && command.getPlugin() == this ? command : null;
    }
}
