// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/**
 * Carries only part of Bukkit's Block interface.
 */
public interface Block {
    Material getType();
    void setType(Material type);
    BlockData getBlockData();
    void setBlockData(BlockData data);
    BlockState getState();
    Collection<ItemStack> getDrops(ItemStack tool);
    Location getLocation();
    World getWorld();
    int getX();
    int getY();
    int getZ();
}
