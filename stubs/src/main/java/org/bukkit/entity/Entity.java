// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.*;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
    Location getLocation();
    World getWorld();
    UUID getUniqueId();
    Vector getVelocity();
    void setVelocity(Vector velocity);
    BlockFace getFacing();
}
