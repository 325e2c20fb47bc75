package net.beltaza.tools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.List;

import net.beltaza.tools.lib.text.Text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInWorld;

/** Starts the stand-in server with PlaceholderAPI and the plugin from the class path, as the example server does. */
abstract class PluginTest {

    @TempDir
    File folder;
    StandInServer server;
    StandInWorld world;
    StandInPlayer steve;
    ToolsPlugin plugin;

    @BeforeEach
    void startServer() {
        server = new StandInServer(folder, new PrintStream(OutputStream.nullOutputStream()));
        server.loadPlaceholderApi();
        world = server.createWorld("world", World.Environment.NORMAL);
        plugin = (ToolsPlugin) server.loadPlugin(getClass().getClassLoader());
        steve = server.addPlayer("Steve");
        steve.setOp(true);
    }

    @AfterEach
    void stopServer() {
        server.shutdown();
        assertEquals(List.of(), server.errors(), "no handler, task or command may throw");
    }

    /** Runs a console command and answers what the console was told, colour codes and prefix stripped. */
    String console(String line) {
        int before = server.getConsoleSender().messages().size();
        server.dispatchCommand(server.getConsoleSender(), line);
        List<String> said = server.getConsoleSender().messages();
        return plain(String.join("\n", said.subList(before, said.size())));
    }

    /** The last chat message of the player, colour codes and prefix stripped. */
    static String lastMessage(StandInPlayer player) {
        List<String> said = player.messages();
        return said.isEmpty() ? "" : plain(said.get(said.size() - 1));
    }

    static String plain(String message) {
        return Text.strip(message).replace("[Tools] ", "");
    }

    /** Gives Steve a tool through /tools give and answers the item in his main hand. */
    ItemStack give(String toolAndOptions) {
        console("tools give Steve " + toolAndOptions);
        return steve.getInventory().getItemInMainHand();
    }

    ToolTag heldTag() {
        return plugin.tags().read(steve.getInventory().getItemInMainHand());
    }

    Block place(int x, int y, int z, Material type) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(type);
        return block;
    }

    /** Changes one value of a file in the data folder, then reloads as /tools reload does. */
    void edit(String file, String path, Object value) {
        File f = new File(plugin.getDataFolder(), file);
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(f);
        yaml.set(path, value);
        try {
            yaml.save(f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        plugin.reload();
    }
}
