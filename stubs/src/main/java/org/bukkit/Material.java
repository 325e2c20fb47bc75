// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, CAVE_AIR, STONE, COBBLESTONE, DIRT, GRASS_BLOCK, SAND, GRAVEL, DEEPSLATE, NETHERRACK,
    OBSIDIAN, BEDROCK, BARRIER, WATER, LAVA, OAK_LOG, BIRCH_LOG, SPRUCE_LOG, CRIMSON_STEM,
    OAK_LEAVES, OAK_PLANKS, FARMLAND, WHEAT, WHEAT_SEEDS(true), CARROTS, CARROT(true), POTATOES,
    POTATO(true), BEETROOTS, BEETROOT(true), BEETROOT_SEEDS(true), SEAGRASS, KELP, CHEST, SPAWNER,
    DIAMOND_PICKAXE(true), DIAMOND_AXE(true), DIAMOND_HOE(true), SPONGE, FIREWORK_ROCKET(true),
    BUCKET(true), WATER_BUCKET(true), LAVA_BUCKET(true), ENDER_PEARL(true), FEATHER(true),
    TOTEM_OF_UNDYING(true), ARROW(true), GRAY_STAINED_GLASS_PANE, ELYTRA(true);

    private final boolean itemOnly;

    Material() { this(false); }
    Material(boolean itemOnly) { this.itemOnly = itemOnly; }
    public boolean isAir() { return this == AIR || this == CAVE_AIR; }
    public boolean isBlock() { return !itemOnly; }

    /**
     * Bukkit gives each block its own hardness, with water and lava at 100. This stub returns 0
     * for those and 1.5 for most other blocks.
     */
    public float getHardness() {
        if (!isBlock()) throw new IllegalArgumentException("The Material is not a block!");
        return switch (this) {
            case BEDROCK, BARRIER -> -1f;
            case AIR, CAVE_AIR, WATER, LAVA, WHEAT, CARROTS, POTATOES, BEETROOTS, SEAGRASS, KELP -> 0f;
            case OBSIDIAN -> 50f;
            default -> 1.5f;
        };
    }

    public int getMaxStackSize() {
        return switch (this) {
            case DIAMOND_PICKAXE, DIAMOND_AXE, DIAMOND_HOE, WATER_BUCKET, LAVA_BUCKET, TOTEM_OF_UNDYING,
                ELYTRA -> 1;
            case BUCKET, ENDER_PEARL -> 16;
            default -> 64;
        };
    }

    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String n = name.startsWith("minecraft:") ? name.substring(10) : name;
        n = n.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) { return null; }
    }
}
