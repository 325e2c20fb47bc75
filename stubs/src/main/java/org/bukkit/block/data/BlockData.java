// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
