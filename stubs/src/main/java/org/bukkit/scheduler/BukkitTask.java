// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
