// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

// Slots 0-8 hotbar, 9-35 storage, 36-39 armour, 40 off hand.
public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
    ItemStack getItemInOffHand();
    void setItemInOffHand(ItemStack item);
    int getHeldItemSlot();
    void setHeldItemSlot(int slot);

    @Override
    HumanEntity getHolder();
}
