/*
 * Checks the rules the jobs rest on: the give modifiers parsed by ToolsCommand.modifiers, TimeText
 * parsing and formatting, ToolDef loading, and the legacy lore pattern of ToolTags. The other
 * tests give Steve the area pickaxe, place blocks next to the one he breaks, and check which
 * neighbours turned to air. They cover world height and unloaded chunks, blocked worlds,
 * cancellation by another listener, a tool's own permission, and blocks the tool must leave.
 */
package net.beltaza.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on. */
class RulesTest extends PluginTest {

    /**
     * One hour in milliseconds, the unit of lifetimes.
     */
    private static final long HOUR = 3_600_000L;

    @Test
    void giveModifiersSetUsesAndTimeOrRefuse() {
        // A Grant holds uses, lifetime, an error key and the offending text; the defaults passed
        // in are 7 uses and one hour. Giving only uses drops the lifetime to 0, and giving only
        // time sets uses to -1, while giving both keeps both.
        assertEquals(new ToolsCommand.Grant(50, 0, null, null), mods(7, HOUR, "uses", "50"));
        assertEquals(new ToolsCommand.Grant(-1, 7 * 24 * HOUR, null, null), mods(7, HOUR, "time", "7d"));
        assertEquals(new ToolsCommand.Grant(50, 7 * 24 * HOUR, null, null), mods(7, HOUR, "uses", "50", "time", "7d"));
        // infinite sets uses to -1, and a time given before it still applies.
        assertEquals(new ToolsCommand.Grant(-1, HOUR, null, null), mods(7, 0, "time", "1h", "infinite"));
        // Negative uses are raised to 1.
        assertEquals(new ToolsCommand.Grant(1, 0, null, null), mods(7, HOUR, "uses", "-5"));
        // An unreadable time after valid uses is ignored.
        assertEquals(new ToolsCommand.Grant(50, 0, null, null), mods(7, HOUR, "uses", "50", "time", "x"));
        // An unknown option, or uses without a value, answers usage and keeps the defaults.
        assertEquals(new ToolsCommand.Grant(7, HOUR, "usage", null), mods(7, HOUR, "forever"));
        assertEquals(new ToolsCommand.Grant(7, HOUR, "usage", null), mods(7, HOUR, "uses"));
        // An unreadable value answers invalid-amount and carries that value.
        assertEquals(new ToolsCommand.Grant(7, HOUR, "invalid-amount", "lots"), mods(7, HOUR, "uses", "lots"));
        assertEquals(new ToolsCommand.Grant(7, HOUR, "invalid-amount", "soon"), mods(7, HOUR, "time", "soon"));
    }

    /**
     * The options are placed from index 4, where they follow give, player, tool and amount in a
     * real command. The first four slots stay null.
     */
    private static ToolsCommand.Grant mods(int uses, long lifetime, String... options) {
        String[] args = new String[4 + options.length];
        System.arraycopy(options, 0, args, 4, options.length);
        return ToolsCommand.modifiers(args, 4, uses, lifetime);
    }

    @Test
    void timeTextParsesDurationsAndFormatsByTheLargestUnit() {
        // 2h30m is 2 × 3,600,000 + 30 × 60,000 = 9,000,000 ms. Case and surrounding spaces are
        // ignored, and a bare number counts as seconds, so 90 gives 90,000 ms.
        assertEquals(9_000_000L, TimeText.parse("2h30m"));
        assertEquals(2 * HOUR, TimeText.parse(" 2H "));
        assertEquals(90_000L, TimeText.parse("90"));
        assertEquals(604_800_000L, TimeText.parse("1w"));
        // Unknown text, an unknown unit, negative values and null all give 0.
        assertEquals(0L, TimeText.parse("never"));
        assertEquals(0L, TimeText.parse("5x"));
        assertEquals(0L, TimeText.parse("-5"));
        assertEquals(0L, TimeText.parse(null));

        TimeText time = new TimeText(null);
        // format takes seconds and shows the two largest units: 90,061 s is 1d 1h 1m 1s, shown as
        // 1d 1h. 3600 s gives 1h 0m, and a negative value gives -.
        assertEquals("1d 1h", time.format(90_061));
        assertEquals("1h 0m", time.format(3_600));
        assertEquals("59m 59s", time.format(3_599));
        assertEquals("0s", time.format(0));
        assertEquals("-", time.format(-1));
    }

    @Test
    void toolDefinitionsReadUsesLifetimeAndCropsOrAreSkipped() {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("item.material", "stone");
        yaml.set("type", "harvest");
        // Unlimited as text means -1 uses.
        yaml.set("uses", "Unlimited");
        // lifetime wins over duration. Once lifetime is removed below, duration's 1d becomes the
        // lifetime.
        yaml.set("lifetime", "2h");
        yaml.set("duration", "1d");
        yaml.set("crops.wheat", "wheat_seeds");
        // An empty value and an unknown item name still make the block a crop, with AIR as its
        // seed.
        yaml.set("crops.carrots", "");
        // The key potatos is no block name, so POTATOES is not a crop.
        yaml.set("crops.potatos", "potato");
        yaml.set("crops.beetroots", "nothing");
        ToolDef def = load(yaml);
        assertEquals(-1, def.uses());
        assertEquals(2 * HOUR, def.lifetime());
        assertEquals(Material.WHEAT_SEEDS, def.seed(Material.WHEAT));
        assertTrue(def.isCrop(Material.CARROTS) && def.isCrop(Material.BEETROOTS));
        assertEquals(Material.AIR, def.seed(Material.BEETROOTS));
        assertTrue(!def.isCrop(Material.POTATOES));
        // protectedBlocks is the list handed to ToolDef.load.
        assertEquals(List.of("OLD"), def.protectedBlocks());

        yaml.set("uses", 25);
        yaml.set("lifetime", null);
        assertEquals(25, load(yaml).uses());
        assertEquals(24 * HOUR, load(yaml).lifetime());
        // 0 uses also means unlimited.
        yaml.set("uses", 0);
        assertEquals(-1, load(yaml).uses());

        // An unknown type, enabled false or a missing item section all make load answer null.
        yaml.set("type", "shovel");
        assertNull(load(yaml));
        yaml.set("type", "area");
        yaml.set("enabled", false);
        assertNull(load(yaml));
        yaml.set("enabled", true);
        yaml.set("item", null);
        assertNull(load(yaml));
    }

    private static ToolDef load(YamlConfiguration section) {
        return ToolDef.load(section, "t", List.of("OLD"), Logger.getLogger("test"));
    }

    @Test
    void legacyPatternTakesTheCountAndReadsEverythingElseLiterally() {
        // %left% becomes the captured count, and the rest is matched literally and
        // case-insensitively anywhere in the line. Because the parentheses are required, 12 uses
        // alone does not match, and a blank pattern yields null.
        Matcher m = ToolTags.legacyPattern("\u2756 (%left% Uses)").matcher("\u2756 (12 uses) left");
        assertTrue(m.find());
        assertEquals("12", m.group(1));
        assertTrue(!ToolTags.legacyPattern("(%left% uses)").matcher("12 uses").find());
        assertNull(ToolTags.legacyPattern(" "));
    }

    @Test
    void toolsLeaveBlockedWorldsUnloadedChunksAndTheWorldsEdge() {
        give("area");
        // Chunk -1 holds x -1, so that neighbour must stay. The block at y 320 above the broken
        // one also stays, while x 1 breaks.
        world.setChunkLoaded(-1, 0, false);
        place(-1, 319, 3, Material.STONE);
        place(1, 319, 3, Material.STONE);
        place(0, 320, 3, Material.STONE);
        place(0, 319, 3, Material.STONE);
        steve.breakBlock(world.getBlockAt(0, 319, 3));
        assertEquals(Material.STONE, world.getBlockAt(-1, 319, 3).getType());
        assertEquals(Material.AIR, world.getBlockAt(1, 319, 3).getType());
        assertEquals(Material.STONE, world.getBlockAt(0, 320, 3).getType());

        // WORLD blocks the world named world, so case is ignored. Uses remain 499 from the first
        // break, so the break in the blocked world costs none.
        edit("settings.yml", "blocked-worlds", List.of("WORLD"));
        place(0, 64, 3, Material.STONE);
        place(1, 64, 3, Material.STONE);
        steve.breakBlock(world.getBlockAt(0, 64, 3));
        assertEquals(Material.STONE, world.getBlockAt(1, 64, 3).getType());
        assertEquals(499, heldTag().uses());
    }

    @Test
    void landProtectionThatCancelsTheBreakStopsTheTool() {
        // This listener cancels every break at x 1. Because the tool respects it, that neighbour
        // stays while x -1 breaks.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void protect(BlockBreakEvent event) {
                if (event.getBlock().getX() == 1) event.setCancelled(true);
            }
        }, plugin);
        give("area");
        place(0, 64, 3, Material.STONE);
        place(1, 64, 3, Material.STONE);
        place(-1, 64, 3, Material.STONE);
        steve.breakBlock(world.getBlockAt(0, 64, 3));
        assertEquals(Material.STONE, world.getBlockAt(1, 64, 3).getType());
        assertEquals(Material.AIR, world.getBlockAt(-1, 64, 3).getType());

        // With respect-other-plugins off, the cancel no longer stops the tool.
        edit("settings.yml", "protection.respect-other-plugins", false);
        place(0, 64, 3, Material.STONE);
        steve.breakBlock(world.getBlockAt(0, 64, 3));
        assertEquals(Material.AIR, world.getBlockAt(1, 64, 3).getType());
    }

    @Test
    void aToolWithItsOwnPermissionIsRefusedWithoutIt() {
        // Once the tool requires its own permission and Steve lacks it, he is told so and no
        // neighbour breaks.
        edit("tools.yml", "tools.area.permission", "tools.use.area");
        give("area");
        steve.setPermission("tools.use.area", false);
        place(0, 64, 3, Material.STONE);
        place(1, 64, 3, Material.STONE);
        steve.breakBlock(world.getBlockAt(0, 64, 3));
        assertEquals("You may not use the Area Pickaxe.", lastMessage(steve));
        assertEquals(Material.STONE, world.getBlockAt(1, 64, 3).getType());
    }

    @Test
    void breakBlockLeavesUnbreakableProtectedContainerAndUnlistedBlocks() {
        // Bedrock, obsidian, chest and spawner are listed but must stay, and unlisted dirt stays
        // too. Stone below breaks, and the waterlogged leaves leave water behind.
        edit("tools.yml", "tools.area.breaks", List.of("STONE", "OAK_LEAVES", "OBSIDIAN", "BEDROCK", "CHEST", "SPAWNER"));
        give("area");
        Map<Integer, Material> row = Map.of(-1, Material.BEDROCK, 1, Material.OBSIDIAN);
        row.forEach((x, type) -> place(x, 64, 3, type));
        place(-1, 65, 3, Material.CHEST);
        place(0, 65, 3, Material.SPAWNER);
        place(1, 65, 3, Material.DIRT);
        place(0, 63, 3, Material.STONE);
        Block leaves = place(1, 63, 3, Material.OAK_LEAVES);
        Waterlogged wet = (Waterlogged) leaves.getBlockData();
        wet.setWaterlogged(true);
        leaves.setBlockData(wet);
        place(0, 64, 3, Material.STONE);
        steve.breakBlock(world.getBlockAt(0, 64, 3));
        row.forEach((x, type) -> assertEquals(type, world.getBlockAt(x, 64, 3).getType()));
        assertEquals(Material.CHEST, world.getBlockAt(-1, 65, 3).getType());
        assertEquals(Material.SPAWNER, world.getBlockAt(0, 65, 3).getType());
        assertEquals(Material.DIRT, world.getBlockAt(1, 65, 3).getType());
        assertEquals(Material.AIR, world.getBlockAt(0, 63, 3).getType());
        assertEquals(Material.WATER, world.getBlockAt(1, 63, 3).getType());
    }
}
