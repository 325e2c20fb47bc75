package net.beltaza.tools.lib;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base of every module plugin: a JavaPlugin that can switch itself off.
 */
public abstract class SKModule extends JavaPlugin {

    /** Disables this plugin through the server's PluginManager, e.g. after a failed start. */
    protected void disableSelf() {
        getServer().getPluginManager().disablePlugin(this);
    }
}
