// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.block;

import org.bukkit.Material;

public interface BlockState {
    Block getBlock();
    Material getType();
}
