// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.event;

public interface Listener {
}
