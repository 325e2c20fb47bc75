/*
 * Turns Bukkit events into tool actions. Block breaks drive the area and tree tools, and
 * right-clicks drive the absorb, harvest, pearl, jump and rocket tools. Emptying a bucket and a
 * totem revival drain uses, and fall damage is cancelled after a leap. Each handler first asks
 * ToolService which configured tool is held and returns early when none matches, then checks the
 * location against the service's blocked test before acting. Successful actions report to the
 * stats, play a sound and spend one use, while consumed items go back to the hand through
 * giveBackAfterUse. Per-player cooldown starts and fall-damage deadlines live in two concurrent
 * maps that are cleared on quit, and joins, slot changes and inventory opening or closing ask the
 * service to refresh the held tools.
 */
package net.beltaza.tools;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.tools.lib.item.Items;
import net.beltaza.tools.lib.platform.Scheduler;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** Wires Bukkit events to tool behaviour, delegating all gating to {@link ToolService}. */
public final class ToolListener implements Listener {

    /**
     * The plugin is the single entry point to the service, stats, tag writer, sounds and messages
     * that every handler uses.
     */
    private final ToolsPlugin plugin;
    /**
     * Per player, maps a tool definition id to the millisecond time its last cooldown started;
     * onCooldown fills it and onQuit clears it.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new ConcurrentHashMap<>();
    /**
     * Per player, the millisecond deadline until which the next fall damage is cancelled; jump
     * sets it and onFallDamage consumes it.
     */
    private final Map<UUID, Long> noFall = new ConcurrentHashMap<>();

    public ToolListener(ToolsPlugin plugin) {
        this.plugin = plugin;
    }

    // ── Block breaking: area vein / tree feller ───────────────────────────────

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (plugin.service().reentrant()) return; // the tool's own harvest, do not cascade
        Player player = event.getPlayer();

        ToolService.Held held = plugin.service().mainHand(player, event,
                ToolType.AREA, ToolType.TREE);
        if (held == null) return; // not holding an area or tree tool

        // A blocked origin leaves the vanilla break untouched but skips all the extra blocks.
        if (plugin.service().blocked(event.getBlock().getLocation())) return;

        switch (held.def().type()) {
            case AREA -> {
                int harvested = mineArea(player, event.getBlock(), held);
                // One use is spent per break however many extra blocks came down, and nothing is
                // spent when none did, for example an area tool swung with only air around the
                // origin.
                if (harvested > 0) {
                    plugin.stats().blocks(player, harvested);
                    plugin.service().spend(player, held, 1);
                }
            }
            case TREE -> {
                // Matches by material name suffix, so overworld logs such as OAK_LOG and nether
                // stems such as CRIMSON_STEM both count.
                if (!event.getBlock().getType().name().endsWith("_LOG")
                        && !event.getBlock().getType().name().endsWith("_STEM")) {
                    return; // a tool is not felling anything but wood
                }
                // The returned count excludes the clicked log itself, which the event breaks.
                int felled = fellTree(player, event.getBlock(), held);
                if (felled > 0) {
                    plugin.stats().logs(player, felled);
                    plugin.playSound(player, "tree");
                    plugin.service().spend(player, held, 1);
                }
            }
            default -> { /* other types act on interact, not break */ }
        }
    }

    /** Breaks the square plane of the configured radius around {@code origin}, via the service. */
    private int mineArea(Player player, Block origin, ToolService.Held held) {
        // The radius is clamped to 1..8: radius 1 gives a 3x3 plane and radius 8 a 17x17 plane, so
        // at most 288 extra blocks because the centre is skipped.
        int radius = held.def().option("radius", 1);
        radius = Math.max(1, Math.min(8, radius));

        BlockFace plane = plane(player);
        World world = origin.getWorld();
        int x = origin.getX(), y = origin.getY(), z = origin.getZ();
        int harvested = 0;

        for (int a = -radius; a <= radius; a++) {
            for (int b = -radius; b <= radius; b++) {
                if (a == 0 && b == 0) continue; // the origin was already broken by the event
                int bx = x, by = y, bz = z;
                // The offsets a and b are mapped onto the two axes lying in the chosen plane, and
                // the third axis keeps the origin's coordinate.
                switch (plane) {
                    case UP, DOWN -> { bx += a; bz += b; }    // horizontal plane
                    case NORTH, SOUTH -> { bx += a; by += b; } // vertical plane facing the player
                    default -> { by += b; bz += a; }          // EAST / WEST
                }
                // Out-of-range positions are skipped before getBlockAt, and breakBlock decides per
                // block whether it may go; only blocks it reports as broken are counted.
                if (!plugin.service().reachable(world, bx, by, bz)) continue;
                Block target = world.getBlockAt(bx, by, bz);
                if (plugin.service().breakBlock(player, target, held.def(), held.stack())) harvested++;
            }
        }
        return harvested;
    }

    /** The plane a player faces: the horizontal layer if looking steeply up or down,
     *  otherwise the vertical wall in the facing direction. */
    private BlockFace plane(Player player) {
        // Bukkit pitch runs from -90 (straight up) to 90 (straight down), so a pitch of -60
        // selects UP and a pitch of 30 falls through to the horizontal facing.
        float pitch = player.getLocation().getPitch();
        if (pitch <= -45f) return BlockFace.UP;    // looking up → top
        if (pitch >= 45f) return BlockFace.DOWN;   // looking down → floor
        return player.getFacing();                                  // level → wall
    }

    /** Breadth-first fell every connected trunk log, capped to avoid runaway trees. */
    private int fellTree(Player player, Block trunk, ToolService.Held held) {
        // max-logs defaults to 100 and never drops below 1, and the cap counts only logs broken
        // here, not the trunk.
        int max = Math.max(1, held.def().option("max-logs", 100));
        World world = trunk.getWorld();
        Deque<Block> queue = new ArrayDeque<>();
        // The trunk only seeds the neighbour scan, because the event itself removes it.
        queue.add(trunk);
        int felled = 0;

        while (!queue.isEmpty() && felled < max) {
            Block block = queue.poll();
            // The full 3x3x3 cube around each block is scanned, so diagonal connections between
            // logs are followed too.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        int x = block.getX() + dx, y = block.getY() + dy, z = block.getZ() + dz;
                        // The trunk is left to the event, so it is neither broken nor counted here.
                        if (x == trunk.getX() && y == trunk.getY() && z == trunk.getZ()) continue;
                        if (!plugin.service().reachable(world, x, y, z)) continue;
                        Block next = world.getBlockAt(x, y, z);
                        String type = next.getType().name();
                        if (!(type.endsWith("_LOG") || type.endsWith("_STEM"))) continue;
                        // A block is enqueued only when breakBlock reports it broken, so a log it
                        // refuses ends the search along that path.
                        if (plugin.service().breakBlock(player, next, held.def(), held.stack())) {
                            felled++;
                            queue.add(next);
                        }
                        // This is checked inside the innermost loop so the cap stops the search at
                        // once instead of finishing the current block's neighbours.
                        if (felled >= max) {
                            return felled;
                        }
                    }
                }
            }
        }
        return felled;
    }

    // ── Right-click use: absorb / harvest / pearl / jump / rocket ─────────────

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Only right-clicks, on air or on a block, use these tools; left-clicks and physical
        // triggers are ignored.
        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // Another handler denied using the item; leave it untouched.
        if (event.useItemInHand() == Event.Result.DENY) return;

        // Only the hand actually used.
        EquipmentSlot hand = event.getHand();
        if (hand == null) return;

        Player player = event.getPlayer();
        // Only the listed interact types come back; any other held item yields null.
        ToolService.Held held = plugin.service().held(player, hand, event,
                ToolType.ABSORB, ToolType.HARVEST, ToolType.PEARL, ToolType.JUMP, ToolType.ROCKET);
        if (held == null) return;

        switch (held.def().type()) {
            case ABSORB -> {
                // Cancelling stops the item's vanilla use, so only the tool action runs.
                event.setCancelled(true);
                absorb(player, held);
            }
            case HARVEST -> {
                Block block = event.getClickedBlock();
                // Harvesting needs a clicked block, so a click into the air does nothing, and a
                // denied block interaction leaves the event alone.
                if (block == null || event.useInteractedBlock() == Event.Result.DENY) return;
                event.setCancelled(true);
                harvest(player, block, held);
            }
            case PEARL -> {
                event.setCancelled(true);
                pearl(player, held);
            }
            case JUMP -> {
                event.setCancelled(true);
                jump(player, held);
            }
            // Rocket is not cancelled up front: when allowed, the vanilla firework use goes ahead
            // and giveBackAfterUse restores the item.
            case ROCKET -> rocket(event, player, held);
            default -> { /* other types do not act on interact */ }
        }
    }

    /** Scan a radius around the player and empty any absorbable block in range. */
    private void absorb(Player player, ToolService.Held held) {
        if (plugin.service().blocked(player.getLocation())) return;
        // The absorb cooldown defaults to one second and sends no message while cooling down.
        if (onCooldown(player, held, "cooldown-millis", 1000L, null)) return;
        int radius = held.def().option("radius", 4);
        // Clamp the configured radius so a bad value cannot scan a huge cube.
        radius = Math.max(1, Math.min(16, radius));
        List<String> absorbable = held.def().optionList("absorbs");

        Location center = player.getLocation();
        World world = center.getWorld();
        int ox = center.getBlockX(), oy = center.getBlockY(), oz = center.getBlockZ();
        int sucked = 0;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int x = ox + dx, y = oy + dy, z = oz + dz;
                    if (!plugin.service().reachable(world, x, y, z)) continue;
                    Block block = world.getBlockAt(x, y, z);
                    // Only materials in the absorbs option list qualify, and blocks for which
                    // ToolService.unzerstoerbar returns true are never changed.
                    if (!ToolService.listed(absorbable, block.getType())) continue;
                    if (ToolService.unzerstoerbar(block.getType())) continue;
                    // Let the service veto changing this block for the player.
                    if (!plugin.service().announce(player, block)) continue;
                    block.setType(Material.AIR); // simulate absorbing the fluid
                    sucked++;
                }
            }
        }

        if (sucked > 0) {
            plugin.stats().absorbed(player, sucked);
            plugin.playSound(player, "sponge");
            // The cooldown has already started even if nothing was absorbed, but a use is spent
            // only when at least one block was cleared.
            plugin.service().spend(player, held, 1);
        }
    }

    /** Harvest the fully grown crops around a clicked block, optionally replanting. */
    private void harvest(Player player, Block clicked, ToolService.Held held) {
        if (plugin.service().blocked(clicked.getLocation())) return;
        int radius = held.def().option("radius", 1);
        int up = held.def().option("height", 0); // 0 = same layer; >0 also layers above and below
        // Clamp the configured area so a single click stays cheap.
        radius = Math.max(0, Math.min(8, radius));
        // For example, radius 1 with height 0 covers a 3x1x3 area of 9 blocks around the clicked
        // one, and the maxima 8 and 4 give 17x9x17.
        up = Math.max(0, Math.min(4, up));
        // Replanting is on unless the tool sets replant to false.
        boolean replant = held.def().optionFlag("replant", true);

        World world = clicked.getWorld();
        int x0 = clicked.getX(), y0 = clicked.getY(), z0 = clicked.getZ();
        int harvested = 0;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -up; dy <= up; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int x = x0 + dx, y = y0 + dy, z = z0 + dz;
                    if (!plugin.service().reachable(world, x, y, z)) continue;
                    Block crop = world.getBlockAt(x, y, z);
                    // ripe already requires Ageable block data at maximum age, which is the state
                    // the replant branch resets.
                    if (!ripe(crop, held)) continue;
                    if (ToolService.unzerstoerbar(crop.getType())) continue;
                    // Let the service veto harvesting this block for the player.
                    if (!plugin.service().announce(player, crop)) continue;

                    // Resolve the drops while the block is still intact, then drop them manually.
                    Collection<ItemStack> drops = crop.getDrops(held.stack());
                    // seed returns AIR when the definition names no seed for this crop, which
                    // leads to clearing the block instead of replanting.
                    Material seed = held.def().seed(crop.getType());
                    if (replant && seed != Material.AIR) {
                        // Replant: keep one seed item out of the drops and reset the
                        // plant to its youngest stage.
                        drops = withoutOne(drops, seed);
                        if (crop.getBlockData() instanceof Ageable ageable) {
                            ageable.setAge(0);
                            crop.setBlockData(ageable);
                        }
                    } else {
                        crop.setType(Material.AIR);
                    }
                    // Drops go to the crop's location in both branches, so a replanted crop gives
                    // up only the one seed it keeps.
                    plugin.service().drop(crop.getLocation(), drops);
                    harvested++;
                }
            }
        }

        if (harvested > 0) {
            plugin.stats().crops(player, harvested);
            plugin.playSound(player, "harvest");
            // One use is spent per click, not per crop.
            plugin.service().spend(player, held, 1);
        }
    }

    /** Whether a block is a configured crop at its maximum age. */
    private boolean ripe(Block block, ToolService.Held held) {
        // Crops not configured on the tool, and blocks whose data is not Ageable, are never ripe.
        if (!held.def().isCrop(block.getType())) return false;
        return block.getBlockData() instanceof Ageable ageable
                && ageable.getAge() >= ageable.getMaximumAge();
    }

    /** Copies of the drops with one item of the given seed removed. */
    private static Collection<ItemStack> withoutOne(
            Collection<ItemStack> drops, Material seed) {
        // Every stack is cloned first, so the caller's collection and its stacks are never
        // modified.
        List<ItemStack> remaining = new ArrayList<>(drops.size());
        for (ItemStack drop : drops) {
            remaining.add(drop.clone());
        }
        Iterator<ItemStack> iterator = remaining.iterator();
        // Only the first stack of the seed material is reduced before the loop breaks: WHEAT_SEEDS
        // x3 becomes x2, a single seed is removed entirely, and with no seed in the drops the
        // copies come back unchanged.
        while (iterator.hasNext()) {
            ItemStack drop = iterator.next();
            if (drop.getType() != seed) {
                continue;
            }
            if (drop.getAmount() <= 1) {
                iterator.remove();
            } else {
                drop.setAmount(drop.getAmount() - 1);
            }
            break;
        }
        return remaining;
    }

    /** Launch an ender pearl along the line of sight at the configured speed. */
    private void pearl(Player player, ToolService.Held held) {
        if (plugin.service().blocked(player.getLocation())) return;
        // The pearl cooldown defaults to three seconds and reports the remaining time under the
        // pearl-cooldown message.
        if (onCooldown(player, held, "cooldown-millis", 3000L, "pearl-cooldown")) return;
        double speed = held.def().optionDouble("speed", 1.5);
        // The look direction is normalised before scaling, so speed alone sets the launch speed
        // along the line of sight.
        Vector velocity = player.getLocation().getDirection().normalize().multiply(speed);
        player.launchProjectile(EnderPearl.class, velocity);
        plugin.playSound(player, "pearl");
        plugin.service().spend(player, held, 1);
    }

    /** Leap where the player looks, plus a lift; optionally a grace window cancels the
     *  next fall damage. */
    private void jump(Player player, ToolService.Held held) {
        if (plugin.service().blocked(player.getLocation())) return;
        if (onCooldown(player, held, "cooldown-millis", 2000L, "jump-cooldown")) return;
        double forward = held.def().optionDouble("power", 1.6);
        double up = held.def().optionDouble("lift", 0.7);
        Vector velocity = player.getLocation().getDirection().normalize().multiply(forward);
        // The lift is added on top of the upward part of the leap and is never reduced by a
        // downward look: looking straight down with power 1.6 and lift 0.7 gives a purely vertical
        // 0.7.
        velocity.setY(Math.max(velocity.getY(), 0) + up);
        player.setVelocity(velocity);
        if (held.def().optionFlag("no-fall-damage", true)) {
            // The grace window is at least one second and defaults to 15 seconds; it is stored as
            // an absolute deadline that the next fall damage checks.
            long grace = Math.max(1000L, held.def().optionLong("fall-grace-millis", 15_000L));
            noFall.put(player.getUniqueId(), System.currentTimeMillis() + grace);
        }
        plugin.playSound(player, "jump");
        plugin.service().spend(player, held, 1);
    }

    /** A rocket may only be used while gliding; otherwise the use is refused. */
    private void rocket(PlayerInteractEvent event, Player player, ToolService.Held held) {
        // When the player is not gliding, the use is cancelled and the player is sent the
        // rocket-not-gliding message.
        if (!player.isGliding()) {
            event.setCancelled(true);
            plugin.message(player, "rocket-not-gliding");
            return;
        }
        // A blocked location also cancels the use, but without a message.
        if (plugin.service().blocked(player.getLocation())) {
            event.setCancelled(true);
            return;
        }
        // Plain use: vanilla consumes the rocket, the stack is given back with one use less
        giveBackAfterUse(player, held);
    }

    // ── Block placement: infinite bucket ──────────────────────────────────────

    @EventHandler(ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        Player player = event.getPlayer();
        // Honour which hand was emptied, defaulting to the main hand.
        EquipmentSlot hand = event.getHand() == null ? EquipmentSlot.HAND : event.getHand();
        ToolService.Held held = plugin.service().held(player, hand, event, ToolType.BUCKET);
        if (held == null) return;
        // A blocked location cancels the emptying, so no fluid is placed and no use is taken.
        if (plugin.service().blocked(player.getLocation())) {
            event.setCancelled(true);
            return;
        }

        // Water may not be emptied in the nether; the uses are kept.
        if (player.getWorld().getEnvironment() == World.Environment.NETHER
                && event.getBucket() == Material.WATER_BUCKET) {
            event.setCancelled(true);
            plugin.message(player, "water-in-nether");
            return;
        }

        // -1 marks an unlimited bucket; otherwise this is the number of uses left after this one,
        // so 3 stored uses give 2.
        int uses = held.tag().unlimited() ? ToolTag.UNLIMITED : held.tag().uses() - 1;
        // A bucket with one use left breaks on this emptying: the fluid is still placed, but the
        // item left behind is replaced with air.
        if (!held.tag().unlimited() && uses <= 0) {
            plugin.playSound(player, "broke");
            plugin.message(player, "tool-broken", Map.of("tool", plugin.service().plain(held.def())));
            plugin.stats().broke(player);
            plugin.stats().used(player, 1);
            event.setItemStack(new ItemStack(Material.AIR));
            return;
        }
        // The clone with the lowered use count replaces the item that emptying would leave, so the
        // tool stays a filled bucket with one use less.
        ItemStack refreshed = held.stack().clone();
        plugin.tags().write(refreshed, held.tag().withUses(uses), held.def());
        event.setItemStack(refreshed);
        plugin.stats().used(player, 1);
    }

    // ── Totem: refund the use ─────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onResurrect(EntityResurrectEvent event) {
        // With MONITOR priority and ignoreCancelled, this runs after the other listeners and only
        // when the revival was not cancelled.
        if (!(event.getEntity() instanceof Player player)) return;
        // A missing hand defaults to the main hand.
        EquipmentSlot hand = event.getHand() == null ? EquipmentSlot.HAND : event.getHand();
        ToolService.Held held = plugin.service().held(player, hand, ToolType.TOTEM);
        if (held == null) return;
        // Revival consumed one use: the totem is given back unless that use was the last.
        giveBackAfterUse(player, held);
    }

    /** Give a consumed tool back to the hand it was used from with one use less. If that
     *  was its last use, the tool breaks and only the rest of the stack is returned. */
    private void giveBackAfterUse(Player player, ToolService.Held heldWhenUsed) {
        // The Held captured at use time supplies both the amount and the tag that decide what is
        // handed back.
        int slotAmount = heldWhenUsed.stack().getAmount();
        int remainingUses = heldWhenUsed.tag().unlimited()
                ? ToolTag.UNLIMITED : heldWhenUsed.tag().uses() - 1;
        plugin.stats().used(player, 1);
        // A stack of 3 totems with 1 use left breaks, sends the broken message and goes on to
        // return 2 items, while a single item with 1 use left returns nothing.
        if (!heldWhenUsed.tag().unlimited() && remainingUses <= 0) {
            plugin.playSound(player, "broke");
            plugin.message(player, "tool-broken", Map.of("tool", plugin.service().plain(heldWhenUsed.def())));
            plugin.stats().broke(player);
            if (slotAmount <= 1) {
                return;
            }
        }

        ItemStack fresh = heldWhenUsed.stack().clone();
        // A still-usable tool comes back at the full amount with the lowered uses written to its
        // tag, so 5 uses become 4.
        if (heldWhenUsed.tag().unlimited() || remainingUses > 0) {
            fresh.setAmount(slotAmount);
            plugin.tags().write(fresh, heldWhenUsed.tag().withUses(remainingUses), heldWhenUsed.def());
        } else {
            // A broken tool returns one item less, and the tag is left as cloned.
            fresh.setAmount(slotAmount - 1);
        }
        // The hand comes from the captured Held, so the item returns to the hand it was used from.
        EquipmentSlot hand = heldWhenUsed.hand();
        // Put the item back into the hand later, or into the inventory if the hand now
        // holds something else.
        Scheduler.atEntity(plugin, player, () -> {
            // The task runs after the event, so it checks first that the player is still online.
            if (!player.isOnline()) return;
            ItemStack now = (hand == EquipmentSlot.OFF_HAND)
                    ? player.getInventory().getItemInOffHand() : player.getInventory().getItemInMainHand();
            // An empty hand, or one holding the same material, is overwritten with the rebuilt
            // stack; anything else stays in place and the stack goes to the inventory through
            // Items.give.
            if (now == null || now.getType().isAir() || now.getType() == fresh.getType()) {
                plugin.service().setHand(player, hand, fresh);
            } else {
                Items.give(player, fresh);
            }
        });
    }

    // ── Jump: no fall damage after a leap ─────────────────────────────────────

    @EventHandler(ignoreCancelled = true)
    public void onFallDamage(EntityDamageEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        if (!(event.getEntity() instanceof Player player)) return;
        Long until = noFall.get(player.getUniqueId());
        if (until == null) return;
        noFall.remove(player.getUniqueId()); // one leap, one soft landing
        // The entry is removed before the deadline check, so an expired entry is discarded without
        // cancelling anything.
        if (System.currentTimeMillis() < until) {
            event.setCancelled(true);
        }
    }

    // ── Housekeeping ──────────────────────────────────────────────────────────

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // Both per-player maps are cleared, so a rejoining player starts with no cooldowns or fall
        // grace, and the stats are saved on every quit.
        cooldowns.remove(id);
        noFall.remove(id);
        plugin.stats().save();
    }

    /** Refresh the player's tools once they have joined. */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The refresh is deferred to the player's scheduler and checks again that the player is
        // still online before running.
        Scheduler.atEntity(plugin, player, () -> {
            if (player.isOnline()) {
                plugin.service().refreshInventory(player);
            }
        });
    }

    /** Refresh the newly selected hotbar slot. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHeld(PlayerItemHeldEvent event) {
        // With MONITOR priority and ignoreCancelled, only slot changes that actually happen are
        // refreshed, using the new slot index.
        plugin.service().refreshSlot(event.getPlayer(), event.getNewSlot());
    }

    /** Refresh the player's inventory when an inventory opens. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onOpen(InventoryOpenEvent event) {
        if (event.getPlayer() instanceof Player opener) {
            // Only players are refreshed; other inventory viewers are ignored.
            plugin.service().refreshInventory(opener);
        }
    }

    /** Refresh the player's inventory after an inventory closes, deferred via the scheduler. */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Closing an inventory while the plugin is disabled schedules nothing.
        if (!(event.getPlayer() instanceof Player closer) || !plugin.isEnabled()) return;
        Scheduler.atEntity(plugin, closer,
                () -> { if (closer.isOnline()) plugin.service().refreshInventory(closer); });
    }

    // ── Generic cooldown ──────────────────────────────────────────────────────

    // Generic cooldown — returns true (and messages, if a message key is given) while
    // still cooling down; otherwise starts a new cooldown.
    private boolean onCooldown(Player player, ToolService.Held held, String option,
                               long fallbackMillis, String messageKey) {
        // Treat anything at or below zero as "no cooldown".
        long window = Math.max(0L, held.def().optionLong(option, fallbackMillis));
        // A window of 0 turns the cooldown off and records nothing.
        if (window <= 0) return false;
        // Start times are keyed by tool definition id, so every option name read for the same
        // definition shares one timestamp.
        Map<String, Long> coolingDown = cooldowns.computeIfAbsent(
                player.getUniqueId(), id -> new ConcurrentHashMap<>());
        long now = System.currentTimeMillis();
        Long last = coolingDown.get(held.def().id());
        // For example, a window of 3000 ms with the last start 1200 ms ago leaves 1800 ms, shown
        // as (1800 + 999) / 1000 = 2 seconds.
        if (last != null && now - last < window) {
            if (messageKey != null) {
                // Ceiling, not floor: a partial second still reads "1s", not "0s".
                long remainingMs = window - (now - last);
                long remainingSeconds = Math.max(1L, (remainingMs + 999L) / 1000L);
                plugin.message(player, messageKey,
                        Map.of("seconds", String.valueOf(remainingSeconds)));
            }
            return true;
        }
        // A new window starts only on an accepted use, so refused attempts during the cooldown do
        // not extend it.
        coolingDown.put(held.def().id(), now);
        return false;
    }
}
