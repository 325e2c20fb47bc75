// Stand-in server (implementation of the API stand-ins), for tests.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

// A fixed number of slots. Reads give the stored stack itself (changes show, like Bukkit's
// mirrors); writes store a copy; empty slots read as null.
public class StandInInventory implements Inventory {
    private final ItemStack[] items;
    private final InventoryHolder holder;
    private final String title;

    public StandInInventory(int size, InventoryHolder holder, String title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    public String title() { return title; }
    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    // Slots addItem may fill.
    int storageSize() { return items.length; }

    // Tops up similar stacks first, then fills empty slots; returns what did not fit by argument index.
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i];
            if (item == null) throw new IllegalArgumentException("Item cannot be null");
            int amount = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                ItemStack there = items[slot];
                if (there != null && there.isSimilar(item) && there.getAmount() < max) {
                    int moved = Math.min(amount, max - there.getAmount());
                    there.setAmount(there.getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(amount, max));
                    items[slot] = put;
                    amount -= put.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override public ItemStack[] getContents() { return items.clone(); }
    @Override public void clear() { java.util.Arrays.fill(items, null); }
    @Override public InventoryHolder getHolder() { return holder; }

    // A player's 41 slots: 0-8 hotbar, 9-35 storage, 36-39 armour, 40 off hand.
    public static class PlayerInv extends StandInInventory implements PlayerInventory {
        private int held;

        PlayerInv(HumanEntity owner) { super(41, owner, "Inventory"); }
        @Override int storageSize() { return 36; }

        @Override
        public ItemStack getItemInMainHand() {
            ItemStack item = getItem(held);
            return item == null ? new ItemStack(Material.AIR) : item;
        }

        @Override public void setItemInMainHand(ItemStack item) { setItem(held, item); }

        @Override
        public ItemStack getItemInOffHand() {
            ItemStack item = getItem(40);
            return item == null ? new ItemStack(Material.AIR) : item;
        }

        @Override public void setItemInOffHand(ItemStack item) { setItem(40, item); }
        @Override public int getHeldItemSlot() { return held; }

        @Override
        public void setHeldItemSlot(int slot) {
            if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
            held = slot;
        }

        @Override public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
    }

    // What a player has open: a top inventory over the player's own.
    public record View(Inventory getTopInventory, Inventory getBottomInventory, HumanEntity getPlayer,
                       String getTitle) implements InventoryView {
    }
}
