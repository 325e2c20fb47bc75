// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private Result result = Result.DEFAULT;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click,
                               InventoryAction action) {
        super(view);
        this.rawSlot = slot;
    }

    public HumanEntity getWhoClicked() { return getView().getPlayer(); }

    // The top inventory when the raw slot lies in it, else the bottom one; null outside the window.
    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        Inventory top = getView().getTopInventory();
        return rawSlot < top.getSize() ? top : getView().getBottomInventory();
    }

    public int getRawSlot() { return rawSlot; }

    // Index inside the clicked inventory; in a player inventory below, raw slots run over
    // storage rows 9-35 first and then the hotbar 0-8.
    public int getSlot() {
        int top = getView().getTopInventory().getSize();
        if (rawSlot < top) return rawSlot;
        int i = rawSlot - top;
        return getView().getBottomInventory() instanceof PlayerInventory ? (i < 27 ? i + 9 : i - 27) : i;
    }

    @Override public boolean isCancelled() { return result == Result.DENY; }
    @Override public void setCancelled(boolean toCancel) { result = toCancel ? Result.DENY : Result.ALLOW; }
}
