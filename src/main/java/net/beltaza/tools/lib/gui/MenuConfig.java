package net.beltaza.tools.lib.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.tools.lib.item.Items;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;

/**
 * A menu file: layout rows of symbols, and beside them the title and one item per symbol, each
 * with an optional action (previous, next, close).
 */
public final class MenuConfig {

    /** The layout rows, nine slots each. */
    public record Layout(List<String> rows) {

        public char symbolAt(int slot) {
            int row = slot / 9, column = slot % 9;
            if (row >= rows.size() || column >= rows.get(row).length()) return ' ';
            return rows.get(row).charAt(column);
        }

        /** Every slot that holds the symbol, in slot order. */
        public List<Integer> slotsOf(char symbol) {
            List<Integer> slots = new ArrayList<>();
            for (int slot = 0; slot < rows.size() * 9; slot++) {
                if (symbolAt(slot) == symbol) slots.add(slot);
            }
            return slots;
        }
    }

    private final Layout layout;
    private final String title;
    private final Map<Character, ConfigurationSection> items;
    private final Map<Character, String> actions;
    private final Logger log;

    private MenuConfig(Layout layout, String title, Map<Character, ConfigurationSection> items,
                       Map<Character, String> actions, Logger log) {
        this.layout = layout;
        this.title = title;
        this.items = items;
        this.actions = actions;
        this.log = log;
    }

    /** Reads the layout at {@code layoutPath}, and title and items from the same section. */
    public static MenuConfig load(YamlConfiguration yaml, String layoutPath, Logger log) {
        int dot = layoutPath.lastIndexOf('.');
        ConfigurationSection section = dot < 0 ? yaml : yaml.getConfigurationSection(layoutPath.substring(0, dot));
        List<String> rows = new ArrayList<>(yaml.getStringList(layoutPath));
        if (rows.isEmpty()) log.warning("The menu has no layout at " + layoutPath + ".");
        while (rows.size() > 6) rows.remove(rows.size() - 1);

        Map<Character, ConfigurationSection> items = new HashMap<>();
        Map<Character, String> actions = new HashMap<>();
        ConfigurationSection block = section == null ? null : section.getConfigurationSection("items");
        if (block != null) {
            for (String key : block.getKeys(false)) {
                ConfigurationSection item = block.getConfigurationSection(key);
                if (key.isEmpty() || item == null) continue;
                items.put(key.charAt(0), item);
                String action = item.getString("action", "");
                if (action != null && !action.isBlank()) actions.put(key.charAt(0), action.trim().toLowerCase(Locale.ROOT));
            }
        }
        String title = section == null ? "" : section.getString("title", "");
        return new MenuConfig(new Layout(List.copyOf(rows)), title, items, actions, log);
    }

    public Layout layout() {
        return layout;
    }

    public String title() {
        return title;
    }

    public int rows() {
        return layout.rows().size();
    }

    /** Places the item of every symbol except the content symbol. */
    public void render(Inventory inventory, Map<String, String> placeholders, char contentSymbol) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            char symbol = layout.symbolAt(slot);
            if (symbol == contentSymbol) continue;
            ConfigurationSection item = items.get(symbol);
            inventory.setItem(slot, item == null ? null : Items.read(item, log, placeholders));
        }
    }

    /** Hides the previous and next items where there is no such page. */
    public void paging(Inventory inventory, int page, int pageCount) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            String action = actionAt(slot);
            if (("previous".equals(action) && page <= 0)
                    || ("next".equals(action) && page >= pageCount - 1)) {
                inventory.setItem(slot, null);
            }
        }
    }

    /** The action at the slot, or null. */
    public String actionAt(int slot) {
        return actions.get(layout.symbolAt(slot));
    }
}
