// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN
}
