// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Only three of Bukkit's scheduler methods.
 */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task) throws IllegalArgumentException;
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) throws IllegalArgumentException;
    void cancelTasks(Plugin plugin);
}
