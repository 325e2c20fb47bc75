/*
 * Checks that per-player usage counts outlive a server restart, and that the sktools placeholders
 * report server totals, player statistics and the held tool. Both tests act through the PluginTest
 * fixture (steve, world, give, place) and read results back through UsageStore or PlaceholderAPI.
 */
package net.beltaza.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.io.PrintStream;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Usage statistics in storage, and the placeholders that show them. */
class StatisticsTest extends PluginTest {

    @Test
    void statisticsAreSavedAndReadBackAfterARestart() {
        // Four uses happen before the restart: an area break beside a second stone, a fell of two
        // stacked logs, an absorb next to one water block and one bucket emptying.
        give("area");
        place(0, 64, 3, Material.STONE);
        place(1, 64, 3, Material.STONE);
        steve.breakBlock(world.getBlockAt(0, 64, 3));
        // Slot 0 is the held slot, so it is emptied before each new give.
        steve.getInventory().setItem(0, null);
        give("tree");
        place(5, 64, 5, Material.OAK_LOG);
        place(5, 65, 5, Material.OAK_LOG);
        steve.breakBlock(world.getBlockAt(5, 64, 5));
        steve.getInventory().setItem(0, null);
        give("absorb");
        place(1, 64, 0, Material.WATER);
        steve.rightClick(null, EquipmentSlot.HAND);
        steve.getInventory().setItem(0, null);
        give("bucket 1 uses 1");
        steve.emptyBucket(world.getBlockAt(3, 64, 0), EquipmentSlot.HAND);
        // The restart proves the counts reached the data folder, because the new server only has
        // that folder to read them from.
        server.shutdown();

        server = new StandInServer(folder, new PrintStream(OutputStream.nullOutputStream()));
        plugin = (ToolsPlugin) server.loadPlugin(getClass().getClassLoader());
        UsageStore stats = plugin.stats();
        assertEquals(1, stats.size());
        // Counts are listed in UsageStore.FIELDS order, and each failure message names its field.
        long[] expected = {4, 1, 1, 0, 1, 1};
        for (int field = 0; field < expected.length; field++) {
            assertEquals(expected[field], stats.get(steve.getUniqueId(), field), UsageStore.FIELDS[field]);
        }
    }

    @Test
    void placeholdersShowServerCountsPlayerStatisticsAndTheHeldTool() {
        give("jump");
        steve.rightClick(null, EquipmentSlot.HAND);
        assertEquals("9 1 0", PlaceholderAPI.setPlaceholders(steve,
            "%sktools_tools% %sktools_players% %sktools_adopted%"));
        // Expecting 0 rather than the raw text shows that the capitalised param Logs still
        // resolves to a statistic.
        assertEquals("1 0", PlaceholderAPI.setPlaceholders(steve, "%sktools_used% %sktools_Logs%"));
        assertEquals("jump|Jump Feather|jump|99 uses|99|-|true", PlaceholderAPI.setPlaceholders(steve,
            "%sktools_held%|%sktools_held_name%|%sktools_held_type%|%sktools_held_uses%|%sktools_held_left%"
                + "|%sktools_held_time%|%sktools_is_tool%"));
        steve.getInventory().setItem(0, null);
        // With an empty hand, held is blank and is_tool is false. The unknown param x yields an
        // empty string, since this stub would otherwise leave %sktools_x% as typed.
        assertEquals("|false|", PlaceholderAPI.setPlaceholders(steve, "%sktools_held%|%sktools_is_tool%|%sktools_x%"));
    }
}
