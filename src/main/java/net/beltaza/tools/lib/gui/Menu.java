package net.beltaza.tools.lib.gui;

import net.beltaza.tools.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;

/**
 * A chest menu for one viewer. Clicks reach {@link #onClick} through the {@link MenuListener}.
 */
public abstract class Menu implements InventoryHolder {

    protected final Player viewer;
    private Inventory inventory;

    protected Menu(Player viewer) {
        this.viewer = viewer;
    }

    protected abstract String title();

    protected abstract int rows();

    protected abstract void draw();

    protected abstract void onClick(InventoryClickEvent event);

    /** Builds the inventory, draws it and shows it to the viewer. */
    public void open() {
        inventory = Bukkit.createInventory(this, Math.max(1, Math.min(6, rows())) * 9, Text.chat(title()));
        draw();
        viewer.openInventory(inventory);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** True when the click landed in the menu, not in the player's own inventory. */
    protected boolean clickedTopInventory(InventoryClickEvent event) {
        return event.getRawSlot() >= 0 && event.getRawSlot() < inventory.getSize();
    }

    /** Each plugin loads its own copy of this class, so the class loader tells the owner. */
    public boolean isOwnedBy(Plugin plugin) {
        return plugin != null && plugin.getClass().getClassLoader() == getClass().getClassLoader();
    }
}
