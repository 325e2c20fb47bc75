package net.beltaza.tools.lib.item;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.tools.lib.text.Text;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Items from config blocks, and handing them to players.
 */
public final class Items {

    private Items() {
    }

    /**
     * Builds the item of an {@code item:} block (material, name, lore) with the placeholders
     * filled. Null, after a console warning, when the material is missing or unknown.
     */
    public static ItemStack read(ConfigurationSection section, Logger log, Map<String, String> values) {
        String raw = section == null ? null : section.getString("material");
        Material material = raw == null ? null : Material.matchMaterial(raw.trim());
        if (material == null || material.isAir()) {
            log.warning("Unknown or missing item material '" + raw + "' - the item was skipped.");
            return null;
        }
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return stack;
        String name = section.getString("name");
        if (name != null) meta.setDisplayName(Text.chat(Text.apply(name, values)));
        List<String> lore = section.getStringList("lore");
        if (!lore.isEmpty()) meta.setLore(Text.lore(Text.apply(lore, values)));
        stack.setItemMeta(meta);
        return stack;
    }

    /** Puts the item into the inventory; what does not fit drops at the player's feet. */
    public static void give(Player player, ItemStack item) {
        for (ItemStack rest : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), rest);
        }
    }
}
