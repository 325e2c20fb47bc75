package net.beltaza.tools;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.beltaza.tools.lib.item.Items;
import net.beltaza.tools.lib.text.Text;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Reads, writes and takes over "what this tool is right now".
 *
 * The truth lives in the persistent data of the item - not in its
 * lore. That way a tool survives lore refreshes and renamings.
 *
 * For tools of the old build there is {@link #adopt}: the display name
 * identifies, "%left% uses" in the lore counts - then the tool carries a
 * real tag again.
 */
public final class ToolTags {

    private final ToolsPlugin plugin;
    private final NamespacedKey idKey;
    private final NamespacedKey usesKey;
    private final NamespacedKey expiresKey;
    private final NamespacedKey uidKey;
    /** Findet die Zaehlerzeile alter Werkzeuge in der Lore - null, wenn keine eingestellt ist. */
    private Pattern legacyCounter;

    public ToolTags(ToolsPlugin plugin) {
        this.plugin = plugin;
        this.idKey = new NamespacedKey(plugin, "tool");
        this.usesKey = new NamespacedKey(plugin, "uses");
        this.expiresKey = new NamespacedKey(plugin, "expires");
        this.uidKey = new NamespacedKey(plugin, "uid");
        applySettings();
    }

    /** After a reload: adopt the new counter pattern. */
    public void applySettings() {
        String line = plugin.config().yaml().getString("legacy.uses-line", "%left% uses");
        try {
            this.legacyCounter = legacyPattern(line);
        } catch (PatternSyntaxException e) {
            // A broken config line must not lock us out - we report it and keep running.
            plugin.getLogger().warning("legacy.uses-line is not usable as a pattern: " + e
                    + " - tools of the old build will be taken over with their full count.");
            this.legacyCounter = null;
        }
    }

    /**
     * Shapes the old lore line into a findable pattern. Everything else
     * is taken literally - the bullet `❖` or parentheses must not be read as regex.
     */
    static Pattern legacyPattern(String uses) {
        if (uses == null || uses.isBlank()) return null;
        String marker = "\u0000";
        String line = uses.replace("%left%", marker);
        return Pattern.compile(Pattern.quote(line).replace(marker, "\\E(\\d+)\\Q"), Pattern.CASE_INSENSITIVE);
    }

    /** Liest den Tag - null, wenn das kein Werkzeug von uns (mehr) ist. */
    public ToolTag read(ItemStack stack) {
        if (stack == null || stack.getType().isAir() || !stack.hasItemMeta()) return null;
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return null;
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String id = pdc.get(idKey, PersistentDataType.STRING);
        if (id == null || id.isEmpty()) return null;
        Integer uses = pdc.get(usesKey, PersistentDataType.INTEGER);
        Long expires = pdc.get(expiresKey, PersistentDataType.LONG);
        return new ToolTag(id, uses == null ? ToolTag.UNLIMITED : uses, expires == null ? 0L : expires);
    }

    /** Liest den Tag, oder uebernimmt ein Altwerkzeug identifiziert per Name. */
    public ToolTag resolve(ItemStack stack) {
        ToolTag tag = read(stack);
        return tag != null ? tag : adopt(stack);
    }

    /**
     * Takes a tool of the old build into the new generation. On
     * success the item carries a real tag from now on.
     */
    public ToolTag adopt(ItemStack stack) {
        if (stack == null || stack.getType().isAir() || !stack.hasItemMeta()) return null;
        ItemMeta meta = stack.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return null;

        String name = Text.strip(meta.getDisplayName()).toUpperCase(Locale.ROOT);
        ToolDef found = null;
        for (ToolDef def : plugin.tools())
            if (def.matchesLegacy(name)) {
                found = def;
                break;
            }
        if (found == null) return null;

        int left = countInLore(meta);
        if (left <= 0) left = found.uses(); // without a "uses" line we grant the full count
        if (found.uses() == ToolTag.UNLIMITED) left = ToolTag.UNLIMITED;

        long expires = found.lifetime() > 0 ? System.currentTimeMillis() + found.lifetime() : 0L;
        ToolTag tag = new ToolTag(found.id(), left, expires);
        write(stack, tag, found);
        plugin.countAdoption();
        return tag;
    }

    /** Reads a "X uses" value from the lore line of the old build. */
    private int countInLore(ItemMeta meta) {
        if (legacyCounter == null || !meta.hasLore()) return -1;
        List<String> lore = meta.getLore();
        if (lore == null) return -1;
        for (String line : lore) {
            String plain = Text.strip(line).trim();
            Matcher m = legacyCounter.matcher(plain);
            if (m.find()) {
                try {
                    return Integer.parseInt(m.group(1));
                } catch (NumberFormatException ignore) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Schreibt den Tag auf ein schon zusammengebautes Item - samt
     * aktueller Lore, falls das Werkzeug eine hat.
     */
    public void write(ItemStack stack, ToolTag tag, ToolDef def) {
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return;
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(idKey, PersistentDataType.STRING, tag.id());
        pdc.set(usesKey, PersistentDataType.INTEGER, tag.uses());
        pdc.set(expiresKey, PersistentDataType.LONG, tag.expires());
        // Beim ersten Beschriften bekommt das Werkzeug eine zufaellige, eigene Kennung.
        if (!pdc.has(uidKey, PersistentDataType.STRING))
            pdc.set(uidKey, PersistentDataType.STRING,
                    Long.toHexString(ThreadLocalRandom.current().nextLong()));
        if (def != null && !def.rawLore().isEmpty())
            meta.setLore(Text.lore(Text.apply(def.rawLore(), plugin.display(tag))));
        stack.setItemMeta(meta);
    }

    /**
     * Bringt die Lore eines zeitlich begrenzten Werkzeugs auf den aktuellen Stand - und sagt,
     * ob es einen Unterschied gab. Verglichen wird ohne Farbcodes.
     */
    public boolean refresh(ItemStack stack, ToolTag tag, ToolDef def) {
        if (stack == null || tag == null || def == null) return false;
        if (!tag.timed() || def.rawLore().isEmpty()) return false; // nichts, was sich regen koennte
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return false;
        List<String> ours = Text.lore(Text.apply(def.rawLore(), plugin.display(tag)));
        List<String> now = meta.getLore();
        if (now != null && now.size() == ours.size()) {
            boolean same = true;
            for (int i = 0; i < ours.size() && same; i++)
                same = Text.strip(now.get(i)).equals(Text.strip(ours.get(i)));
            if (same) return false;
        }
        write(stack, tag, def);
        return true;
    }

    /** Builds a fresh tool item. */
    public ItemStack create(ToolDef def, int uses, long lifetime) {
        long expires = lifetime > 0 ? System.currentTimeMillis() + lifetime : 0L;
        ToolTag tag = new ToolTag(def.id(), uses, expires);
        Map<String, String> values = plugin.display(tag);
        ItemStack stack = Items.read(def.item(), plugin.getLogger(), values);
        if (stack == null) return null; // no item could be built
        stack.setAmount(1);
        write(stack, tag, def);
        return stack;
    }

    public ItemStack create(ToolDef def) {
        return create(def, def.uses(), def.lifetime());
    }
}
