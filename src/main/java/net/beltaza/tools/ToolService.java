package net.beltaza.tools;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.beltaza.tools.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Shared checks for every tool: what is held, spending uses, expiry, protection plugins and
 * whether a position can be reached at all.
 */
public final class ToolService {

    /** A recognised tool in one of the player's hands. */
    public record Held(EquipmentSlot hand, ItemStack stack, ToolDef def, ToolTag tag) {}

    private final ToolsPlugin plugin;
    /**
     * Loop guard: set while we fire our own block break event, so listeners can tell it
     * apart from a real break.
     */
    private final ThreadLocal<Boolean> breaking = ThreadLocal.withInitial(() -> Boolean.FALSE);

    public ToolService(ToolsPlugin plugin) {
        this.plugin = plugin;
    }

    /** The tool held in the given hand - or null if there is none of the given types. */
    public Held held(Player player, EquipmentSlot hand, ToolType... types) {
        return held(player, hand, null, types);
    }

    /**
     * @param cancel cancelled when the held tool has expired; may be null.
     */
    public Held held(Player player, EquipmentSlot hand, Cancellable cancel, ToolType... types) {
        PlayerInventory inv = player.getInventory();
        ItemStack stack = hand == EquipmentSlot.OFF_HAND ? inv.getItemInOffHand() : inv.getItemInMainHand();
        if (stack == null || stack.getType().isAir()) return null;

        ToolTag tag = plugin.tags().read(stack);
        boolean adopted = false;
        if (tag == null) {
            tag = plugin.tags().adopt(stack);
            adopted = tag != null;
        }
        if (tag == null) return null;

        ToolDef def = plugin.tool(tag.id());
        if (def == null) return null;

        if (adopted) setHand(player, hand, stack);

        if (!of(types, def.type())) return null;

        if (tag.expired(System.currentTimeMillis())) {
            if (cancel != null) cancel.setCancelled(true);
            setHand(player, hand, null);
            plugin.playSound(player, "expired");
            plugin.message(player, "tool-expired", Map.of("tool", plain(def)));
            return null;
        }

        if (!def.permission().isEmpty() && !player.hasPermission(def.permission())) {
            plugin.message(player, "tool-no-permission", Map.of("tool", plain(def)));
            return null;
        }
        return new Held(hand, stack, def, tag);
    }

    /** The main hand only. */
    public Held mainHand(Player player, ToolType... types) {
        return held(player, EquipmentSlot.HAND, types);
    }

    /** Main hand; the event is cancelled if the tool has expired. */
    public Held mainHand(Player player, Cancellable cancel, ToolType... types) {
        return held(player, EquipmentSlot.HAND, cancel, types);
    }

    private static boolean of(ToolType[] types, ToolType type) {
        if (types.length == 0) return true;
        for (ToolType t : types) if (t == type) return true;
        return false;
    }

    /**
     * Pays for a use. Writes the changed item back into the hand slot; when no uses are left
     * the tool breaks.
     */
    public void spend(Player player, Held held, int uses) {
        plugin.stats().used(player, uses);
        if (held.tag().unlimited() || uses <= 0) {
            // No count to reduce - a timed tool still gets its lore brought up to date.
            if (plugin.tags().refresh(held.stack(), held.tag(), held.def()))
                setHand(player, held.hand(), held.stack());
            return;
        }
        int left = held.tag().uses() - uses;
        if (left <= 0) {
            setHand(player, held.hand(), null);
            plugin.playSound(player, "broke");
            plugin.message(player, "tool-broken", Map.of("tool", plain(held.def())));
            plugin.stats().broke(player);
            return;
        }
        plugin.tags().write(held.stack(), held.tag().withUses(left), held.def());
        setHand(player, held.hand(), held.stack());
    }

    /** Brings every timed tool in the player's inventory up to date. */
    public void refreshInventory(Player player) {
        int size = player.getInventory().getSize();
        for (int slot = 0; slot < size; slot++) refreshSlot(player, slot);
    }

    /** Removes an expired timed tool from one slot, or refreshes its lore. */
    public void refreshSlot(Player player, int slot) {
        PlayerInventory inv = player.getInventory();
        if (slot < 0 || slot >= inv.getSize()) return;
        ItemStack stack = inv.getItem(slot);
        ToolTag tag = plugin.tags().read(stack);
        if (tag == null || !tag.timed()) return;
        ToolDef def = plugin.tool(tag.id());
        if (def == null) return;
        if (tag.expired(System.currentTimeMillis())) {
            inv.setItem(slot, null);
            plugin.playSound(player, "expired");
            plugin.message(player, "tool-expired", Map.of("tool", plain(def)));
        } else if (plugin.tags().refresh(stack, tag, def)) {
            inv.setItem(slot, stack);
        }
    }

    /** Null leert die Hand. */
    public void setHand(Player player, EquipmentSlot hand, ItemStack stack) {
        ItemStack s = stack == null ? new ItemStack(Material.AIR) : stack;
        if (hand == EquipmentSlot.OFF_HAND) player.getInventory().setItemInOffHand(s);
        else player.getInventory().setItemInMainHand(s);
    }

    /** Is the world on the blocked list - no tool runs there. */
    public boolean blocked(Location loc) {
        if (loc == null || loc.getWorld() == null) return true;
        String name = loc.getWorld().getName();
        for (String w : plugin.blockedWorlds()) if (w.equalsIgnoreCase(name)) return true;
        return false;
    }

    /** Are we inside our own block break - then do not announce again. */
    public boolean reentrant() {
        return Boolean.TRUE.equals(breaking.get());
    }

    /**
     * Breaks a block for a tool. Air, fluids, unbreakable, protected-listed and data-carrying
     * blocks are skipped, and protection plugins are asked first. A waterlogged block turns
     * into water instead of air. Drops land where the block stood.
     *
     * @return whether something actually broke
     */
    public boolean breakBlock(Player player, Block block, ToolDef def, ItemStack tool) {
        Material type = block.getType();
        if (type.isAir() || type == Material.WATER || type == Material.LAVA) return false;

        if (unzerstoerbar(type)) return false;

        // Blocks this tool must never break.
        for (String deny : def.protectedBlocks())
            if (type.name().equalsIgnoreCase(deny)) return false;

        if (traegtEigeneDaten(block)) return false;

        // Leer = ohne Grenze.
        List<String> only = def.breaks();
        if (!only.isEmpty() && !only.contains(type.name())) return false;

        if (!announce(player, block)) return false;

        Location at = block.getLocation();
        // Get the drops before the block is replaced - afterwards it is air.
        Collection<ItemStack> drops = block.getDrops(tool);
        block.setType(block.getBlockData() instanceof Waterlogged w && w.isWaterlogged()
                ? Material.WATER : Material.AIR);
        drop(at, drops);
        return true;
    }

    /**
     * Blocks that cannot be broken, such as bedrock or barriers:
     * {@link Material#getHardness} answers a negative value for exactly these.
     */
    static boolean unzerstoerbar(Material m) {
        return m.isBlock() && m.getHardness() < 0f;
    }

    /**
     * Spawners, trial spawners, vaults and containers carry their own data and are left alone.
     */
    private boolean traegtEigeneDaten(Block block) {
        String name = block.getType().name();
        // Namen statt Klassen, damit auch Bloecke erkannt werden, die das API nicht kennt.
        if (name.equals("SPAWNER") || name.equals("TRIAL_SPAWNER") || name.equals("VAULT"))
            return true;
        return block.getState() instanceof Container;
    }

    /**
     * BlockBreakEvent with dropItems=false: to protection plugins this looks like a player
     * break, so their regions are respected.
     */
    public boolean announce(Player player, Block block) {
        if (!plugin.respectProtection()) return true; // protection checks switched off
        breaking.set(Boolean.TRUE);
        try {
            BlockBreakEvent event = new BlockBreakEvent(block, player);
            event.setDropItems(false);
            Bukkit.getPluginManager().callEvent(event);
            return !event.isCancelled();
        } finally {
            breaking.set(Boolean.FALSE);
        }
    }

    /** Drops the items in the middle of the given block position. */
    public void drop(Location at, Collection<ItemStack> drops) {
        if (at.getWorld() == null || drops.isEmpty()) return;
        Location c = at.clone().add(0.5, 0.5, 0.5);
        for (ItemStack s : drops) at.getWorld().dropItemNaturally(c, s);
    }

    /** Is the position inside the world's height and in a loaded chunk? */
    public boolean reachable(World world, int x, int y, int z) {
        if (y < world.getMinHeight() || y >= world.getMaxHeight()) return false;
        return world.isChunkLoaded(x >> 4, z >> 4);
    }

    /** Is the material one of the given names? Wildcards are not supported. */
    public static boolean listed(List<String> names, Material material) {
        for (String name : names) if (material.name().equalsIgnoreCase(name)) return true;
        return false;
    }

    /** Plain name for messages - the color codes belong on the item. */
    public String plain(ToolDef def) {
        return Text.strip(def.rawName());
    }
}
