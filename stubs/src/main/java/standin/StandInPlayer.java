// Stand-in server (implementation of the API stand-ins), for tests.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.*;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.util.Vector;

// An online player. Records what it is sent (chat, action bar, sounds) and throws; its action
// methods fire the real events and do the vanilla part only when not cancelled.
public class StandInPlayer extends StandInEntity implements Player {
    private final StandInServer server;
    private final String name;
    private final StandInInventory.PlayerInv inventory = new StandInInventory.PlayerInv(this);
    private final InventoryView crafting;
    private InventoryView open;
    private boolean online = true;
    private boolean op;
    private boolean gliding;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final List<String> actionBars = Collections.synchronizedList(new ArrayList<>());
    private final List<String> sounds = Collections.synchronizedList(new ArrayList<>());
    private final List<Projectile> projectiles = new ArrayList<>();

    public StandInPlayer(StandInServer server, String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.server = server;
        this.name = name;
        Inventory craftingGrid = new StandInInventory(5, this, "Crafting");
        this.crafting = new StandInInventory.View(craftingGrid, inventory, this, "Crafting");
        this.open = crafting;
    }

    // Live lists, oldest first: chat messages, action bar texts, sound names, launched pearls.
    public List<String> messages() { return messages; }
    public List<String> actionBars() { return actionBars; }
    public List<String> sounds() { return sounds; }
    public List<Projectile> projectiles() { return projectiles; }

    @Override public void sendMessage(String message) {
        messages.add(message);
        server.log("[to " + name + "] " + StandInServer.plain(message));
    }

    @Override public void sendActionBar(String message) {
        actionBars.add(message);
        server.log("[actionbar to " + name + "] " + StandInServer.plain(message));
    }

    @Override public void playSound(Location location, String sound, float volume, float pitch) { sounds.add(sound); }
    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    void setOnline(boolean online) { this.online = online; }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean value) { this.op = value; }
    @Override public boolean canSee(Player player) { return true; }
    @Override public boolean isGliding() { return gliding; }
    @Override public void setGliding(boolean gliding) { this.gliding = gliding; }
    @Override public StandInInventory.PlayerInv getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return open; }

    // An explicit permission setting wins over plugin.yml defaults and op status.
    public void setPermission(String permission, boolean value) {
        permissions.put(permission.toLowerCase(Locale.ROOT), value);
    }


    @Override public boolean hasPermission(String name) { return server.hasPermission(op, permissions, name); }

    // Only ender pearls: they start at eye height and are kept in projectiles().
    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> type, Vector velocity) {
        if (!type.isAssignableFrom(Pearl.class)) throw new IllegalArgumentException("Cannot launch " + type);
        T pearl = type.cast(new Pearl(getLocation().add(0, 1.62, 0), velocity, this));
        projectiles.add(pearl);
        return pearl;
    }

    // Closes an open window first; null when InventoryOpenEvent was cancelled.
    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        InventoryView view = new StandInInventory.View(top, inventory, this,
            top instanceof StandInInventory s ? s.title() : "Chest");
        if (fire(new InventoryOpenEvent(view)).isCancelled()) return null;
        return open = view;
    }

    @Override
    public void closeInventory() {
        InventoryView view = open;
        open = crafting;
        if (view != crafting) fire(new InventoryCloseEvent(view));
    }

    private <E extends Event> E fire(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private ItemStack hand(EquipmentSlot hand) {
        return hand == EquipmentSlot.OFF_HAND ? inventory.getItemInOffHand() : inventory.getItemInMainHand();
    }

    private void setHand(EquipmentSlot hand, ItemStack item) {
        inventory.setItem(hand == EquipmentSlot.OFF_HAND ? 40 : inventory.getHeldItemSlot(), item);
    }

    private void useOne(EquipmentSlot hand) {
        ItemStack item = hand(hand);
        if (item.getAmount() > 1) item.setAmount(item.getAmount() - 1);
        else setHand(hand, null);
    }

    // A left click on a raw slot of the open window (top slots first, then the player's own).
    public InventoryClickEvent click(int rawSlot) {
        return fire(new InventoryClickEvent(open, InventoryType.SlotType.CONTAINER, rawSlot, ClickType.LEFT,
            InventoryAction.PICKUP_ALL));
    }

    // BlockBreakEvent; unless cancelled the block drops its drops for the main-hand item (if
    // isDropItems) and becomes air, or water when waterlogged. Returns whether it broke.
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = fire(new BlockBreakEvent(block, this));
        if (event.isCancelled()) return false;
        if (event.isDropItems()) {
            for (ItemStack drop : block.getDrops(inventory.getItemInMainHand())) {
                block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), drop);
            }
        }
        boolean wet = block.getBlockData() instanceof Waterlogged w && w.isWaterlogged();
        block.setType(wet ? Material.WATER : Material.AIR);
        return true;
    }

    // PlayerInteractEvent for a right click on a block, or the air when null. Vanilla part: a
    // firework rocket is used up while gliding unless the item use was denied.
    public PlayerInteractEvent rightClick(Block block, EquipmentSlot hand) {
        ItemStack item = hand(hand);
        PlayerInteractEvent event = fire(new PlayerInteractEvent(this, block == null ? Action.RIGHT_CLICK_AIR
            : Action.RIGHT_CLICK_BLOCK, item.getType().isAir() ? null : item, block, BlockFace.UP, hand));
        if (event.useItemInHand() != Event.Result.DENY && gliding && item.getType() == Material.FIREWORK_ROCKET) {
            useOne(hand);
        }
        return event;
    }

    // PlayerBucketEmptyEvent for the bucket in the hand; unless cancelled the fluid is placed at
    // the target and the hand gets the event's item stack (an empty bucket unless changed).
    public PlayerBucketEmptyEvent emptyBucket(Block target, EquipmentSlot hand) {
        Material bucket = hand(hand).getType();
        PlayerBucketEmptyEvent event = fire(new PlayerBucketEmptyEvent(this, target, target, BlockFace.UP, bucket,
            new ItemStack(Material.BUCKET), hand));
        if (!event.isCancelled()) {
            target.setType(bucket == Material.LAVA_BUCKET ? Material.LAVA : Material.WATER);
            setHand(hand, event.getItemStack());
        }
        return event;
    }

    // A deadly hit: EntityResurrectEvent, cancelled from the start unless the hand holds a totem;
    // unless cancelled one totem is used up. Returns whether the player was revived.
    public boolean resurrect(EquipmentSlot hand) {
        EntityResurrectEvent event = new EntityResurrectEvent(this, hand);
        event.setCancelled(hand(hand).getType() != Material.TOTEM_OF_UNDYING);
        if (fire(event).isCancelled()) return false;
        useOne(hand);
        return true;
    }

    // EntityDamageEvent with cause FALL; returns whether it was cancelled.
    public boolean fall(double damage) {
        return fire(new EntityDamageEvent(this, EntityDamageEvent.DamageCause.FALL, damage)).isCancelled();
    }

    // PlayerItemHeldEvent, then the held slot changes unless cancelled; returns whether it did.
    public boolean holdSlot(int slot) {
        if (fire(new PlayerItemHeldEvent(this, inventory.getHeldItemSlot(), slot)).isCancelled()) return false;
        inventory.setHeldItemSlot(slot);
        return true;
    }

    @Override public String toString() { return "StandInPlayer{" + name + "}"; }
}
