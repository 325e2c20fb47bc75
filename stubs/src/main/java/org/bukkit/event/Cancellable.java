// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
