// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL
}
