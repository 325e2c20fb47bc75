// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.entity;

import org.bukkit.*;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    void sendActionBar(String message);
    void playSound(Location location, String sound, float volume, float pitch);
    boolean canSee(Player player);
}
