// Stand-in server (implementation of the API stand-ins), for tests.
package standin;

import java.util.UUID;

import org.bukkit.*;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

// Common entity state: id, position, look and velocity. Entities are command senders in Bukkit.
public abstract class StandInEntity implements Entity {
    private final UUID uuid;
    private Location location;
    private Vector velocity = new Vector();

    protected StandInEntity(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location.clone();
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public Location getLocation() { return location.clone(); }

    // Moves the entity, keeping the given yaw and pitch.
    public void setLocation(Location location) { this.location = location.clone(); }

    // Turns the entity to look along yaw (0 south, 90 west, 180 north, -90 east) and pitch (90 down).
    public void look(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    @Override public World getWorld() { return location.getWorld(); }
    @Override public Vector getVelocity() { return velocity.clone(); }
    @Override public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }

    @Override
    public BlockFace getFacing() {
        BlockFace[] faces = {BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST};
        return faces[Math.floorMod(Math.round(location.getYaw() / 90f), 4)];
    }

    @Override public void sendMessage(String message) {}
    @Override public String getName() { return getClass().getSimpleName(); }
    @Override public boolean hasPermission(String name) { return false; }
    @Override public boolean isOp() { return false; }
    @Override public void setOp(boolean value) {}

    // An item lying in the world.
    public static class DroppedItem extends StandInEntity implements Item {
        private final ItemStack stack;

        DroppedItem(Location location, ItemStack stack) {
            super(UUID.randomUUID(), location);
            this.stack = stack;
        }

        @Override public ItemStack getItemStack() { return stack; }
    }

    // A thrown ender pearl, recorded with its start position and velocity.
    public static class Pearl extends StandInEntity implements EnderPearl {
        private final Player shooter;

        Pearl(Location location, Vector velocity, Player shooter) {
            super(UUID.randomUUID(), location);
            this.shooter = shooter;
            setVelocity(velocity);
        }

        public Player shooter() { return shooter; }
    }
}
