package net.beltaza.tools.lib.gui;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.beltaza.tools.lib.sound.Sounds;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.Plugin;

/**
 * Keeps the items of a plugin's menus in place and passes the clicks on to the menu.
 */
public final class MenuListener implements Listener {

    private static final Map<Plugin, Sounds> SOUNDS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Plugin plugin;

    public MenuListener(Plugin plugin) {
        this.plugin = plugin;
    }

    /** The sounds for the plugin's menu clicks; called again after every reload. */
    public static void useSounds(Plugin plugin, Sounds sounds) {
        SOUNDS.put(plugin, sounds);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof Menu menu) || !menu.isOwnedBy(plugin)) return;
        event.setCancelled(true);
        Sounds sounds = SOUNDS.get(plugin);
        if (sounds != null && menu.clickedTopInventory(event) && event.getWhoClicked() instanceof Player player) {
            sounds.play(player, "menu-click");
        }
        menu.onClick(event);
    }
}
