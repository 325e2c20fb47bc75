/*
 * Shows the tool definitions as a paged chest menu. Layout and paging items come from the menu
 * config, and the configured content slots are filled in order with the tools for the current
 * page. Clicking a content slot gives the viewer one copy after a permission check, while action
 * slots page, close or do nothing. Paging never changes this instance; it opens a new menu for the
 * target page.
 */
package net.beltaza.tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.beltaza.tools.lib.gui.Menu;
import net.beltaza.tools.lib.gui.MenuConfig;
import net.beltaza.tools.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public final class ToolsMenu extends Menu {

    private final ToolsPlugin plugin;
    private final MenuConfig config;
    private final List<ToolDef> tools;
    private final List<Integer> slots;
    private final char contentSymbol;
    private final int page;

    public ToolsMenu(ToolsPlugin plugin, Player player, int page) {
        super(player);
        this.plugin = plugin;
        this.config = plugin.menuConfig();
        this.tools = plugin.tools();
        this.slots = plugin.contentSlots();
        this.contentSymbol = plugin.contentSymbol();
        // clamp reads tools and slots, so it must run after they are assigned.
        this.page = clamp(page);
    }

    private int perPage() {
        // At least 1, so pageCount never divides by zero when no content slots are configured.
        return Math.max(1, slots.size());
    }

    private int pageCount() {
        // Rounds up and never drops below 1: 10 tools over 4 slots give 3 pages, and no tools
        // still give one empty page.
        return Math.max(1, (int) Math.ceil((double) tools.size() / perPage()));
    }

    private int clamp(int requested) {
        // Out-of-range requests are pulled to the first or last page; for example, page 5 of 3
        // becomes index 2.
        return Math.max(0, Math.min(requested, pageCount() - 1));
    }

    @Override
    protected String title() {
        return Text.apply(config.title(), placeholders());
    }

    @Override
    protected int rows() {
        return config.rows();
    }

    private Map<String, String> placeholders() {
        Map<String, String> values = new HashMap<>();
        values.put("player", viewer.getName());
        // The page is shown one-based.
        values.put("page", String.valueOf(page + 1));
        values.put("max_page", String.valueOf(pageCount()));
        values.put("total", String.valueOf(tools.size()));
        return values;
    }

    @Override
    protected void draw() {
        Map<String, String> values = placeholders();
        config.render(getInventory(), values, contentSymbol);
        config.paging(getInventory(), page, pageCount());

        // On the last page, slots past the end are cleared: with 10 tools and 4 slots, page index
        // 2 shows tools 8 and 9 and empties the other two slots.
        int base = page * perPage();
        for (int slot = 0; slot < slots.size(); slot++) {
            int index = base + slot;
            if (index >= tools.size()) {
                getInventory().setItem(slots.get(slot), null);
                continue;
            }
            getInventory().setItem(slots.get(slot), plugin.tags().create(tools.get(index)));
        }
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        // Clicks in the player's own inventory below are ignored.
        if (!clickedTopInventory(event)) return;

        // Configured action slots take precedence over content slots; unknown action names do
        // nothing.
        String action = config.actionAt(event.getSlot());
        if (action != null) {
            switch (action) {
                case "previous" -> turn(page - 1);
                case "next" -> turn(page + 1);
                case "close" -> viewer.closeInventory();
                default -> {
                }
            }
            return;
        }

        // The slot's position in the content list, not the raw slot number, picks the tool.
        int column = slots.indexOf(event.getSlot());
        if (column < 0) return;
        int index = page * perPage() + column;
        if (index >= tools.size()) return;

        ToolDef tool = tools.get(index);
        // Permission is checked on every click, not when the menu opens.
        if (!plugin.allowed(viewer, plugin.givePermission())) {
            plugin.denied(viewer);
            return;
        }
        ItemStack item = plugin.tags().create(tool);
        if (item == null) return;
        plugin.hand(viewer, item);
        plugin.playSound(viewer, "given");
        plugin.message(viewer, "tool-received",
                Map.of("tool", plugin.service().plain(tool), "amount", "1"));
    }

    private void turn(int target) {
        int clamped = clamp(target);
        // Turning past either end does nothing rather than reopening the same page.
        if (clamped == page) return;
        new ToolsMenu(plugin, viewer, clamped).open();
    }
}
