// Stand-in server (implementation of the API stand-ins), for tests.
package standin;

import java.util.*;

import org.bukkit.*;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

// A world whose blocks live in memory (air until set); dropped items are recorded.
public class StandInWorld implements World {
    private final String name;
    private final Environment environment;
    private final Map<List<Integer>, StandInBlock> blocks = new HashMap<>();
    private final Set<List<Integer>> unloadedChunks = new HashSet<>();
    private final List<Item> dropped = new ArrayList<>();

    public StandInWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    @Override public String getName() { return name; }
    @Override public Environment getEnvironment() { return environment; }

    @Override
    public StandInBlock getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new StandInBlock(this, x, y, z));
    }

    @Override
    public StandInBlock getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    // Overworld -64..319, nether and end 0..255, as in Minecraft.
    @Override public int getMinHeight() { return environment == Environment.NORMAL ? -64 : 0; }
    @Override public int getMaxHeight() { return environment == Environment.NORMAL ? 320 : 256; }

    // Every chunk is loaded unless a test unloads it.
    @Override public boolean isChunkLoaded(int x, int z) { return !unloadedChunks.contains(List.of(x, z)); }

    public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
        if (loaded) {
            unloadedChunks.remove(List.of(chunkX, chunkZ));
        } else {
            unloadedChunks.add(List.of(chunkX, chunkZ));
        }
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        if (item == null || item.getType().isAir()) throw new IllegalArgumentException("Cannot drop air");
        Item entity = new StandInEntity.DroppedItem(location, item.clone());
        dropped.add(entity);
        return entity;
    }

    // Copies of the dropped stacks, oldest first.
    public List<ItemStack> drops() {
        List<ItemStack> out = new ArrayList<>();
        dropped.forEach(i -> out.add(i.getItemStack().clone()));
        return out;
    }

    @Override
    public String toString() {
        return "StandInWorld{" + name + "}";
    }
}
