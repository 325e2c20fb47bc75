// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    int getMinHeight();
    int getMaxHeight();
    boolean isChunkLoaded(int x, int z);
    Environment getEnvironment();
    Item dropItemNaturally(Location location, ItemStack item);

    enum Environment {
        /**
         * Bukkit also has CUSTOM here.
         */
        NORMAL, NETHER, THE_END
    }
}
