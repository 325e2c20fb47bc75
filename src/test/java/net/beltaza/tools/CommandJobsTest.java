/*
 * Drives the /tools command end to end against the server that PluginTest starts fresh for each
 * test. Commands go through dispatchCommand, both from the console and from Steve, and menu clicks
 * go through his open inventory. Results are read back from inventories, tool tags, chat and
 * console messages, PlaceholderAPI and the saved statistics file. Steve starts every test as an
 * operator, so single permissions are turned off with setPermission to reach the refusals.
 */
package net.beltaza.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import net.beltaza.tools.lib.text.Text;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The /tools command: start and stop, usage, menu, give, adopt, reload and tab completion. */
class CommandJobsTest extends PluginTest {

    @Test
    void enableWritesTheShippedFilesAndDisableSavesTheStatistics() {
        // Enabling must have copied all three shipped files into the data folder. The file name is
        // passed as the assertion message so a failure names it.
        for (String name : List.of("settings.yml", "tools.yml", "menu-tools.yml")) {
            assertTrue(new File(plugin.getDataFolder(), name).isFile(), name);
        }
        assertEquals(9, plugin.tools().size());
        assertInstanceOf(ToolsCommand.class, server.getPluginCommand("tools").getExecutor());
        // The sktools_tools placeholder answers the same count of nine as text.
        assertEquals("9", PlaceholderAPI.setPlaceholders(steve, "%sktools_tools%"));

        give("area");
        steve.breakBlock(place(0, 64, 3, Material.STONE));
        place(1, 64, 3, Material.STONE);
        // The block at y 65 was never placed, and the saved used value of 1 below shows that only
        // the first break counted.
        steve.breakBlock(world.getBlockAt(0, 65, 3));
        // Shutdown disables the plugin, which must write statistics.yml. It is then read straight
        // from disk, under usage.<uuid>, with the use count and the player's name.
        server.shutdown();
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(
            new File(plugin.getDataFolder(), "statistics.yml"));
        assertEquals("1", saved.getString("usage." + steve.getUniqueId() + ".used"));
        assertEquals("Steve", saved.getString("usage." + steve.getUniqueId() + ".name"));
    }

    @Test
    void noOrUnknownArgumentAnswersWithUsage() {
        // Both a missing and an unknown argument must answer with the usage text, recognised by
        // its /tools give line.
        assertTrue(console("tools").contains("/tools give"));
        assertTrue(console("tools frobnicate").contains("/tools give"));
    }

    @Test
    void menuShowsPagesGivesOnClickAndClosesWhenAllowed() {
        // The layout becomes one row: four # slots, then <, x, > and two - slots. With four tools
        // per page, nine tools give three pages.
        edit("menu-tools.yml", "menu.layout", List.of("####<x>--"));
        server.dispatchCommand(steve, "tools items");
        assertInstanceOf(ToolsMenu.class, steve.getOpenInventory().getTopInventory().getHolder());
        assertEquals("Tools (1/3)", Text.strip(steve.getOpenInventory().getTitle()));
        assertEquals("area", plugin.tags().read(steve.getOpenInventory().getTopInventory().getItem(0)).id());
        // Slot 4 holds the previous symbol, whose item is cleared on the first page.
        assertNull(steve.getOpenInventory().getTopInventory().getItem(4), "no previous page");

        // The click is cancelled so the menu item stays put, yet the tool in slot 1, tree, lands
        // in Steve's first inventory slot.
        assertTrue(steve.click(1).isCancelled());
        assertEquals("tree", plugin.tags().read(steve.getInventory().getItem(0)).id());

        // Slot 6 turns to page 2, whose first slot shows rocket. Slot 4 then goes back, and slot 5
        // closes the menu.
        steve.click(6);
        assertEquals("Tools (2/3)", Text.strip(steve.getOpenInventory().getTitle()));
        assertEquals("rocket", plugin.tags().read(steve.getOpenInventory().getTopInventory().getItem(0)).id());
        steve.click(4);
        assertEquals("Tools (1/3)", Text.strip(steve.getOpenInventory().getTitle()));
        steve.click(5);
        assertFalse(steve.getOpenInventory().getTopInventory().getHolder() instanceof ToolsMenu);

        // Without sktools.give the menu still opens, but a click only answers the refusal and
        // gives nothing. Without sktools.menu the menu does not open at all.
        steve.setPermission("sktools.give", false);
        server.dispatchCommand(steve, "tools items");
        steve.click(0);
        assertEquals("You may not do that.", lastMessage(steve));
        assertNull(steve.getInventory().getItem(1));
        steve.setPermission("sktools.menu", false);
        steve.closeInventory();
        server.dispatchCommand(steve, "tools items");
        assertEquals("You may not do that.", lastMessage(steve));
        assertFalse(steve.getOpenInventory().getTopInventory().getHolder() instanceof ToolsMenu);
    }

    @Test
    void giveHandsOutToolsWithTheirOwnUsesAndTime() {
        // A plain give uses the tool's defaults: 500 uses and a third tag value of 0. The count is
        // shown in the lore.
        server.dispatchCommand(steve, "tools give area");
        ItemStack area = steve.getInventory().getItem(0);
        assertEquals(new ToolTag("area", 500, 0), plugin.tags().read(area));
        assertTrue(area.getItemMeta().getLore().contains(Text.chat("&e500 uses")));
        assertEquals("You received 1x Area Pickaxe.", lastMessage(steve));

        // Amount 2 with uses 5 applies the override to each item, and each item lands in its own
        // slot.
        assertEquals("Gave 2x Area Pickaxe to Steve.", console("tools give Steve area 2 uses 5"));
        assertEquals(5, plugin.tags().read(steve.getInventory().getItem(1)).uses());
        assertEquals(5, plugin.tags().read(steve.getInventory().getItem(2)).uses());

        // time 1h leaves the uses at ToolTag.UNLIMITED. About 3600 seconds remain, with 2 seconds
        // of tolerance for the time the command takes.
        console("tools give Steve area 1 time 1h");
        ToolTag timed = plugin.tags().read(steve.getInventory().getItem(3));
        assertEquals(ToolTag.UNLIMITED, timed.uses());
        assertEquals(3600, timed.secondsLeft(System.currentTimeMillis()), 2);

        console("tools give Steve area 1 infinite");
        ToolTag infinite = plugin.tags().read(steve.getInventory().getItem(4));
        assertTrue(infinite.unlimited() && !infinite.timed());
        assertTrue(steve.getInventory().getItem(4).getItemMeta().getLore().contains(Text.chat("&eUnlimited uses")));

        // The three refusals cover an offline player, an unknown tool and an amount of 65.
        assertEquals("Player nobody is not online.", console("tools give nobody area"));
        assertEquals("There is no tool shovel.", console("tools give Steve shovel"));
        assertEquals("Not a valid number: 65", console("tools give Steve area 65"));
    }

    @Test
    void adoptTurnsOldBuildItemsIntoTaggedTools() {
        StandInPlayer alex = server.addPlayer("Alex");
        steve.getInventory().setItem(5, oldTool(Material.DIAMOND_PICKAXE, "&6Area Pickaxe", "&e12 uses"));
        alex.getInventory().setItem(0, oldTool(Material.FEATHER, "&bJump Feather", "&e7 uses"));

        // Only Steve is scanned here, and the 12 in his lore line becomes the tag's use count.
        assertEquals("Adopted 1 tool(s) from 1 player(s).", console("tools adopt Steve"));
        assertEquals(new ToolTag("area", 12, 0), plugin.tags().read(steve.getInventory().getItem(5)));

        alex.getInventory().setItem(1, oldTool(Material.DIAMOND_AXE, "Old Tree Axe", "no count"));
        // Running with * finds Alex's two items. The feather keeps its count of 7, and the axe,
        // whose line has no number, gets 200 uses. The adopted placeholder totals 3 over both
        // runs.
        assertEquals("Adopted 2 tool(s) from 2 player(s).", console("tools adopt *"));
        assertEquals(7, plugin.tags().read(alex.getInventory().getItem(0)).uses());
        assertEquals(200, plugin.tags().read(alex.getInventory().getItem(1)).uses());
        assertEquals("3", PlaceholderAPI.setPlaceholders(steve, "%sktools_adopted%"));
    }

    /**
     * Builds an untagged item as older builds made it: a coloured name and two lore lines, with
     * the count line second.
     */
    private static ItemStack oldTool(Material type, String name, String loreLine) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Text.chat(name));
        meta.setLore(List.of(Text.chat("&7An old tool"), Text.chat(loreLine)));
        item.setItemMeta(meta);
        return item;
    }

    @Test
    void reloadReadsTheChangedToolsFile() {
        // The file is edited directly: area is disabled and area2 is added with type area and
        // stone. The reload still reports nine tools.
        File file = new File(plugin.getDataFolder(), "tools.yml");
        YamlConfiguration tools = YamlConfiguration.loadConfiguration(file);
        tools.set("tools.area.enabled", false);
        tools.set("tools.area2.type", "area");
        tools.set("tools.area2.item.material", "stone");
        assertDoesNotThrowSave(tools, file);
        // A menu is opened first so the test can check that the reload closes it. The extra tick
        // lets that closing happen.
        server.dispatchCommand(steve, "tools items");
        assertEquals("Reloaded - 9 tool(s).", console("tools reload"));
        assertNull(plugin.tool("area"));
        assertNotNull(plugin.tool("area2"));
        server.tick();
        assertFalse(steve.getOpenInventory().getTopInventory().getHolder() instanceof ToolsMenu, "menus close");
    }

    /**
     * An IOException is rethrown as AssertionError so the test fails with its cause.
     */
    private static void assertDoesNotThrowSave(YamlConfiguration yaml, File file) {
        try {
            yaml.save(file);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void tabCompletionOffersWhatTheSenderMayUse() {
        // Completions come in this order. t matches tree and totem, a player name completes, and
        // once uses 5 is given only time is left to offer.
        assertEquals(List.of("items", "give", "adopt", "reload"), server.tabComplete(steve, "tools "));
        assertEquals(List.of("tree", "totem"), server.tabComplete(steve, "tools give t"));
        assertEquals(List.of("Steve"), server.tabComplete(steve, "tools give St"));
        assertEquals(List.of("uses", "time", "infinite"), server.tabComplete(steve, "tools give Steve area 1 "));
        assertEquals(List.of("time"), server.tabComplete(steve, "tools give Steve area 1 uses 5 "));
        assertEquals(List.of("*", "Steve"), server.tabComplete(steve, "tools adopt "));
        steve.setOp(false);
        // Without op nothing is offered, even at the first argument.
        assertEquals(List.of(), server.tabComplete(steve, "tools "));
    }
}
