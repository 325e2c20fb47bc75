// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.entity;

public interface EnderPearl extends Projectile {
}
