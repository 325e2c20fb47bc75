// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Only some of Bukkit's Inventory methods.
 */
public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;
    ItemStack[] getContents();
    void clear();
    InventoryHolder getHolder();
}
