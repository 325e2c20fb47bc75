// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
