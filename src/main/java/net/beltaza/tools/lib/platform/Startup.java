package net.beltaza.tools.lib.platform;

import org.bukkit.plugin.Plugin;

/**
 * The console line after a successful start.
 */
public final class Startup {

    private Startup() {
    }

    public static void melde(Plugin plugin) {
        plugin.getLogger().info(plugin.getName() + " v" + plugin.getDescription().getVersion() + " started.");
    }
}
