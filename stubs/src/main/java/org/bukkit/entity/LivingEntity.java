// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public interface LivingEntity extends Entity {
    boolean isGliding();
    void setGliding(boolean gliding);
    <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity);
}
