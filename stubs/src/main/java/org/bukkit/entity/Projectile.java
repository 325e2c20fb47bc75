// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.entity;

public interface Projectile extends Entity {
}
