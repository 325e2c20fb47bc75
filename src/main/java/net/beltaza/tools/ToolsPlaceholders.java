/*
 * Exposes plugin figures to PlaceholderAPI under the "sktools" identifier. Server-wide counts need
 * no player. Per-player usage statistics are read by UUID, so they also work for offline players,
 * while values about the held item need the player to be online. Any unknown name or missing data
 * gives an empty string.
 */
package net.beltaza.tools;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

final class ToolsPlaceholders extends PlaceholderExpansion {

    private final ToolsPlugin plugin;

    private ToolsPlaceholders(ToolsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The only way to build this expansion, which also registers it and reports whether
     * registration succeeded.
     */
    static boolean register(ToolsPlugin plugin) {
        return new ToolsPlaceholders(plugin).register();
    }

    @Override
    public String getIdentifier() {
        return "sktools";
    }

    @Override
    public String getAuthor() {
        return "Example Author";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Names are matched case-insensitively.
        String name = params.toLowerCase(Locale.ROOT);
        switch (name) {
            case "tools" -> {
                return String.valueOf(plugin.tools().size());
            }
            case "players" -> {
                return String.valueOf(plugin.stats().size());
            }
            case "adopted" -> {
                return String.valueOf(plugin.adoptions());
            }
            default -> {
            }
        }
        if (player == null) return "";

        // Any name UsageStore recognises as a field is answered from stored stats, checked before
        // the held-item names.
        int field = UsageStore.fieldIndex(name);
        if (field >= 0) {
            return String.valueOf(plugin.stats().get(player.getUniqueId(), field));
        }
        if (!(player instanceof Player online)) return "";

        ItemStack held = online.getInventory().getItemInMainHand();
        ToolTag tag = plugin.tags().read(held);
        // tool stays null when the tag's id no longer matches a loaded definition, so "held" still
        // returns the id while "held_name" and "held_type" are empty.
        ToolDef tool = tag == null ? null : plugin.tool(tag.id());
        return switch (name) {
            case "held" -> tag == null ? "" : tag.id();
            case "held_name" -> tool == null ? "" : plugin.service().plain(tool);
            case "held_type" -> tool == null ? "" : tool.type().id();
            case "held_uses" -> tag == null ? "" : plugin.usesValue(tag);
            // Unlimited tags report no remaining count.
            case "held_left" -> tag == null || tag.unlimited() ? "" : String.valueOf(tag.uses());
            // secondsLeft is given the current time in milliseconds.
            case "held_time" -> tag == null ? "" : plugin.time().format(tag.secondsLeft(System.currentTimeMillis()));
            case "is_tool" -> String.valueOf(tag != null);
            default -> "";
        };
    }
}
