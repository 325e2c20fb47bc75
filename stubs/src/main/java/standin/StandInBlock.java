// Stand-in server (implementation of the API stand-ins), for tests.
package standin;

import java.util.*;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.*;
import org.bukkit.inventory.*;

// One block position. Crops have Ageable data, leaves and chests Waterlogged data; a chest's
// state is a Container.
public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;
    private Data data = Data.of(Material.AIR);
    private Chest chest;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public Material getType() { return data.material; }
    @Override public BlockData getBlockData() { return data.clone(); } // a copy, see setBlockData
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public StandInWorld getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }

    @Override
    public void setType(Material type) {
        if (!type.isBlock()) throw new IllegalArgumentException(type + " is not a block");
        data = Data.of(type);
        chest = null;
    }

    @Override
    public void setBlockData(BlockData blockData) {
        if (blockData.getMaterial() != getType()) chest = null;
        data = ((Data) blockData).clone();
    }

    /**
     * For a chest, every call returns the same Chest, whose inventory lasts until the block
     * changes type; Bukkit captures a fresh snapshot on each call.
     */
    @Override
    public BlockState getState() {
        if (getType() != Material.CHEST) return new State(this);
        return chest == null ? chest = new Chest(this) : chest;
    }

    // Itself, except nothing for air, fluids, bedrock and barriers; crops by ripeness.
    @Override
    public Collection<ItemStack> getDrops(ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        boolean ripe = data instanceof Crop c && c.age == c.max;
        // The tool is ignored and counts are fixed, unlike Bukkit's vanilla loot, where stone
        // mined by hand drops nothing, leaves drop saplings or sticks by chance and crop amounts
        // vary.
        switch (getType()) {
            case AIR, CAVE_AIR, WATER, LAVA, BEDROCK, BARRIER -> { }
            case WHEAT, BEETROOTS -> {
                boolean wheat = getType() == Material.WHEAT;
                if (ripe) drops.add(new ItemStack(wheat ? Material.WHEAT : Material.BEETROOT));
                drops.add(new ItemStack(wheat ? Material.WHEAT_SEEDS : Material.BEETROOT_SEEDS, ripe ? 2 : 1));
            }
            case CARROTS -> drops.add(new ItemStack(Material.CARROT, ripe ? 3 : 1));
            case POTATOES -> drops.add(new ItemStack(Material.POTATO, ripe ? 3 : 1));
            default -> drops.add(new ItemStack(getType()));
        }
        return drops;
    }

    @Override public boolean equals(Object o) {
        return o instanceof StandInBlock b && b.world == world && b.x == x && b.y == y && b.z == z;
    }
    @Override public int hashCode() { return Objects.hash(world.getName(), x, y, z); }
    @Override public String toString() { return "StandInBlock{" + getType() + " at " + x + "," + y + "," + z + "}"; }

    static class Data implements BlockData, Cloneable {
        final Material material;

        Data(Material material) { this.material = material; }

        static Data of(Material material) {
            // Only these materials get Ageable or Waterlogged data; in Bukkit other leaves, stairs
            // and slabs do too, and here they get plain Data.
            return switch (material) {
                case WHEAT, CARROTS, POTATOES -> new Crop(material, 7);
                case BEETROOTS -> new Crop(material, 3);
                case OAK_LEAVES, CHEST -> new Wet(material);
                default -> new Data(material);
            };
        }

        @Override public Material getMaterial() { return material; }

        @Override
        public Data clone() {
            try {
                return (Data) super.clone();
            } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
        }
    }

    static class Crop extends Data implements Ageable {
        private final int max;
        private int age;

        Crop(Material material, int max) {
            super(material);
            this.max = max;
        }

        @Override public int getAge() { return age; }
        @Override public int getMaximumAge() { return max; }

        @Override
        public void setAge(int age) {
            if (age < 0 || age > max) throw new IllegalArgumentException("Age must be between 0 and " + max);
            this.age = age;
        }
    }

    static class Wet extends Data implements Waterlogged {
        private boolean waterlogged;

        Wet(Material material) { super(material); }

        @Override public boolean isWaterlogged() { return waterlogged; }
        @Override public void setWaterlogged(boolean waterlogged) { this.waterlogged = waterlogged; }
    }

    record State(Block getBlock, Material getType) implements BlockState {
        State(Block block) { this(block, block.getType()); }
    }

    static class Chest implements Container {
        private final Block block;
        private final Inventory inventory = new StandInInventory(27, this, "Chest");

        Chest(Block block) { this.block = block; }

        @Override public Block getBlock() { return block; }
        @Override public Material getType() { return Material.CHEST; }
        @Override public Inventory getInventory() { return inventory; }
    }
}
