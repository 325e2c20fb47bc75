package net.beltaza.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInWorld;

/** The nine kinds of tool and the timed tools, driven by the events the server fires. */
class ToolJobsTest extends PluginTest {

    @Test
    void areaToolBreaksThePlaneAroundTheBlockForOneUse() {
        give("area");
        // Stone fills x -1..1 and y 64..66 at z 3, a 3x3 plane facing the player.
        for (int x = -1; x <= 1; x++) {
            for (int y = 64; y <= 66; y++) place(x, y, 3, Material.STONE);
        }
        // This block sits behind the plane's centre, so it shows whether only the plane is
        // cleared.
        place(0, 65, 4, Material.STONE);
        assertTrue(steve.breakBlock(world.getBlockAt(0, 65, 3)));
        for (int x = -1; x <= 1; x++) {
            for (int y = 64; y <= 66; y++) assertEquals(Material.AIR, world.getBlockAt(x, y, 3).getType());
        }
        assertEquals(Material.STONE, world.getBlockAt(0, 65, 4).getType(), "only the plane facing the player");
        // One drop per stone, nine in all.
        assertEquals(9, world.drops().size());
        // All nine blocks cost a single use.
        assertEquals(499, heldTag().uses());
        // The count is 8: nine blocks cleared, less the one the player broke.
        assertEquals(8, plugin.stats().get(steve.getUniqueId(), UsageStore.BLOCKS));
    }

    @Test
    void treeToolFellsTheConnectedLogsUpToMaxLogs() {
        // With max-logs at 3, the seven-log column at y 64..70 loses the broken log plus three
        // more (y 64..67), and y 68 stays. LOGS records those three.
        edit("tools.yml", "tools.tree.max-logs", 3);
        give("tree");
        for (int y = 64; y <= 70; y++) place(5, y, 5, Material.OAK_LOG);
        // This birch log touches the top oak at y 70 only diagonally, so it falls only if diagonal
        // neighbours count as connected.
        place(6, 71, 6, Material.BIRCH_LOG);
        assertTrue(steve.breakBlock(world.getBlockAt(5, 64, 5)));
        for (int y = 64; y <= 67; y++) assertEquals(Material.AIR, world.getBlockAt(5, y, 5).getType(), "y " + y);
        assertEquals(Material.OAK_LOG, world.getBlockAt(5, 68, 5).getType());
        assertEquals(3, plugin.stats().get(steve.getUniqueId(), UsageStore.LOGS));

        // With the limit raised, the second fell starts from y 68 and reaches y 69, y 70 and the
        // birch log.
        edit("tools.yml", "tools.tree.max-logs", 100);
        steve.breakBlock(world.getBlockAt(5, 68, 5));
        assertEquals(Material.AIR, world.getBlockAt(6, 71, 6).getType(), "diagonal logs count");
        // Two fells at one use each.
        assertEquals(198, heldTag().uses());
    }

    @Test
    void harvestToolReplantsRipeCropsAndKeepsOneSeedBack() {
        give("harvest");
        // Ripe wheat (age 7) fills a 3x3 square around (0, 64, 5). Then (1, 64, 6) is reset to age
        // 3, and ripe carrots at x 2 lie just past a one-block radius.
        for (int x = -1; x <= 1; x++) {
            for (int z = 4; z <= 6; z++) crop(x, 64, z, Material.WHEAT, 7);
        }
        crop(1, 64, 6, Material.WHEAT, 3);
        crop(2, 64, 5, Material.CARROTS, 7);
        // Right-clicking the centre harvests the eight ripe crops.
        steve.rightClick(world.getBlockAt(0, 64, 5), EquipmentSlot.HAND);

        // Age 0 means the centre was replanted, not left empty.
        assertEquals(0, ((Ageable) world.getBlockAt(0, 64, 5).getBlockData()).getAge());
        assertEquals(3, ((Ageable) world.getBlockAt(1, 64, 6).getBlockData()).getAge(), "unripe stays");
        assertEquals(7, ((Ageable) world.getBlockAt(2, 64, 5).getBlockData()).getAge(), "out of the radius");
        long wheat = world.drops().stream().filter(d -> d.getType() == Material.WHEAT).count();
        int seeds = world.drops().stream().filter(d -> d.getType() == Material.WHEAT_SEEDS)
            .mapToInt(ItemStack::getAmount).sum();
        // Eight ripe crops give eight wheat items and eight seeds in total.
        assertEquals(8, wheat);
        assertEquals(8, seeds);
        // The whole harvest costs one use.
        assertEquals(299, heldTag().uses());
        assertEquals(8, plugin.stats().get(steve.getUniqueId(), UsageStore.CROPS));

        // With replant off, a harvested crop leaves air.
        edit("tools.yml", "tools.harvest.replant", false);
        crop(0, 64, 5, Material.WHEAT, 7);
        steve.rightClick(world.getBlockAt(0, 64, 5), EquipmentSlot.HAND);
        assertEquals(Material.AIR, world.getBlockAt(0, 64, 5).getType());
    }

    /**
     * Places a crop and sets its growth stage. The data is written back with setBlockData because
     * Bukkit's getBlockData hands out a copy.
     */
    private void crop(int x, int y, int z, Material type, int age) {
        Block block = place(x, y, z, type);
        Ageable data = (Ageable) block.getBlockData();
        data.setAge(age);
        block.setBlockData(data);
    }

    @Test
    void absorbToolClearsTheListedBlocksAroundThePlayer() {
        give("absorb");
        // The water two blocks along x and the lava three blocks along -z and one down should both
        // go. Stone is not absorbed, and the water at x 9 is out of reach.
        place(2, 64, 0, Material.WATER);
        place(0, 63, -3, Material.LAVA);
        place(1, 64, 1, Material.STONE);
        place(9, 64, 0, Material.WATER);
        steve.rightClick(null, EquipmentSlot.HAND);
        assertEquals(Material.AIR, world.getBlockAt(2, 64, 0).getType());
        assertEquals(Material.AIR, world.getBlockAt(0, 63, -3).getType());
        assertEquals(Material.STONE, world.getBlockAt(1, 64, 1).getType());
        assertEquals(Material.WATER, world.getBlockAt(9, 64, 0).getType(), "out of the radius");
        assertEquals(99, heldTag().uses());
        // Two blocks absorbed for one use.
        assertEquals(2, plugin.stats().get(steve.getUniqueId(), UsageStore.ABSORBED));
    }

    @Test
    void pearlToolLaunchesAndThenWaitsForItsCooldown() {
        give("pearl");
        // Yaw 0 and pitch 0 give the direction (0, 0, 1) in Location.getDirection, so the z
        // velocity of 1.5 is the launch speed along the look.
        steve.look(0, 0);
        assertTrue(steve.rightClick(null, EquipmentSlot.HAND).isCancelled());
        assertEquals(1, steve.projectiles().size());
        assertEquals(1.5, steve.projectiles().get(0).getVelocity().getZ(), 1e-9);

        // A second click inside the cooldown launches nothing and shows the time left on the
        // action bar.
        steve.rightClick(null, EquipmentSlot.HAND);
        assertEquals(1, steve.projectiles().size());
        assertEquals("The pearl is ready again in 3s.", plain(steve.actionBars().get(0)));
    }

    @Test
    void jumpToolLeapsAndSoftensTheNextFall() {
        give("jump");
        // Facing +z again, so the leap's 0.7 up and 1.6 forward read straight off y and z.
        steve.look(0, 0);
        steve.rightClick(null, EquipmentSlot.HAND);
        assertEquals(0.7, steve.getVelocity().getY(), 1e-9);
        assertEquals(1.6, steve.getVelocity().getZ(), 1e-9);
        assertEquals(99, heldTag().uses());
        // The first 4-block fall after the leap is softened; the second is not.
        assertTrue(steve.fall(4));
        assertFalse(steve.fall(4), "one leap, one soft landing");
    }

    @Test
    void rocketToolComesBackWhileGliding() {
        give("rocket");
        // When the player is not gliding, the click is cancelled and no use is spent.
        assertTrue(steve.rightClick(null, EquipmentSlot.HAND).isCancelled());
        assertEquals("Rockets only work while gliding.", lastMessage(steve));
        assertEquals(50, heldTag().uses());

        steve.setGliding(true);
        // While gliding, the click goes through and vanilla consumes the rocket. One tick later
        // the tool is back with 49 uses.
        steve.rightClick(null, EquipmentSlot.HAND);
        assertNull(heldTag(), "vanilla used the rocket up");
        server.tick();
        assertEquals(49, heldTag().uses());
    }

    @Test
    void bucketToolStaysFullUntilItsLastUse() {
        // This bucket has two uses. The first emptying places water but leaves a full water bucket
        // in hand.
        give("bucket 1 uses 2");
        steve.emptyBucket(place(3, 64, 0, Material.AIR), EquipmentSlot.HAND);
        assertEquals(Material.WATER, world.getBlockAt(3, 64, 0).getType());
        assertEquals(Material.WATER_BUCKET, steve.getInventory().getItemInMainHand().getType());
        assertEquals(1, heldTag().uses());

        // In a nether world the emptying is cancelled with a message and costs no use.
        StandInWorld nether = server.createWorld("nether", World.Environment.NETHER);
        steve.setLocation(new Location(nether, 0.5, 64, 0.5));
        assertTrue(steve.emptyBucket(nether.getBlockAt(3, 64, 0), EquipmentSlot.HAND).isCancelled());
        assertEquals("Water evaporates in the nether.", lastMessage(steve));
        assertEquals(1, heldTag().uses());

        steve.setLocation(new Location(world, 0.5, 64, 0.5));
        // The last use, back in the overworld, leaves the hand empty.
        steve.emptyBucket(world.getBlockAt(4, 64, 0), EquipmentSlot.HAND);
        assertEquals(Material.AIR, steve.getInventory().getItemInMainHand().getType());
        assertEquals("Your Endless Bucket broke.", lastMessage(steve));
    }

    @Test
    void totemToolComesBackAfterAResurrection() {
        give("totem");
        // The resurrection consumes the totem from the hand. After one tick it is back in hand
        // with 2 uses.
        assertTrue(steve.resurrect(EquipmentSlot.HAND));
        server.tick();
        assertEquals(2, heldTag().uses());
        assertEquals(Material.TOTEM_OF_UNDYING, steve.getInventory().getItemInMainHand().getType());
    }

    @Test
    void expiredToolsAreTakenAwayAndRunningOnesKeepTheirLoreUpToDate() {
        ItemStack pearl = give("pearl");
        // The expiry is one millisecond in the past, so the next right-click removes the pearl
        // before it can launch.
        plugin.tags().write(pearl, new ToolTag("pearl", -1, System.currentTimeMillis() - 1), plugin.tool("pearl"));
        steve.rightClick(null, EquipmentSlot.HAND);
        assertEquals(Material.AIR, steve.getInventory().getItemInMainHand().getType());
        assertEquals("Your Endless Pearl has expired.", lastMessage(steve));
        assertTrue(steve.projectiles().isEmpty());

        // Alex's pearl expires at time 1, long past, and sits in slot 7, which is not held, so the
        // tick alone has to find and remove it.
        StandInPlayer alex = server.addPlayer("Alex");
        ItemStack old = plugin.tags().create(plugin.tool("pearl"));
        plugin.tags().write(old, new ToolTag("pearl", -1, 1), plugin.tool("pearl"));
        alex.getInventory().setItem(7, old);
        server.tick();
        assertNull(alex.getInventory().getItem(7));
        assertEquals("Your Endless Pearl has expired.", lastMessage(alex));

        // 90_000 ms is 1m 30s. The check also accepts 29s because time passes before it runs, and
        // holding slot 8 has to replace the stale lore line.
        ItemStack running = plugin.tags().create(plugin.tool("pearl"), -1, 90_000);
        alex.getInventory().setItem(8, withLore(running, "stale"));
        alex.holdSlot(8);
        List<String> lore = alex.getInventory().getItem(8).getItemMeta().getLore();
        assertTrue(plain(lore.get(0)).matches("Time left: 1m (29|30)s"), lore.get(0));
    }

    /**
     * Writes the meta back with setItemMeta because Bukkit's getItemMeta hands out a copy.
     */
    private static ItemStack withLore(ItemStack item, String line) {
        var meta = item.getItemMeta();
        meta.setLore(List.of(line));
        item.setItemMeta(meta);
        return item;
    }
}
