// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.scheduler;

public interface BukkitTask {
    boolean isCancelled();
    void cancel();
}
