// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT
}
