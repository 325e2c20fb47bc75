// Stand-in server: an example server to try the plug-in by hand.
package standin;

import java.io.*;
import java.net.*;
import java.util.concurrent.*;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

// ExampleServer <plugin.jar> [player]: folder target/example-server. Each input line is a console
// command ("/" optional), "@Name command" runs one as that player; "stop" or end of input quits.
// One thread ticks 20 times a second and runs the commands between ticks.
public final class ExampleServer {
    public static void main(String[] args) throws Exception {
        if (args.length < 1 || !new File(args[0]).isFile()) {
            System.err.println("Usage: ExampleServer <plugin.jar> [player name]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("target/example-server"));
        server.createWorld("world", World.Environment.NORMAL);
        server.loadPlaceholderApi();
        server.loadPlugin(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
            ExampleServer.class.getClassLoader()));
        StandInPlayer player = server.addPlayer(args.length > 1 ? args[1] : "Steve");
        player.setOp(true);
        server.log("Ready. Type commands, \"@" + player.getName() + " <command>\" to run one as the player, or stop.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.strip());
            } catch (IOException e) {
                server.log("Input failed: " + e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if ("stop".equals(line) || "/stop".equals(line)) break;
            if (line == null) {
                server.tick();
                nextTick += 50_000_000L;
                continue;
            }
            CommandSender sender = server.getConsoleSender();
            if (line.startsWith("@") && line.contains(" ")) {
                sender = server.getPlayerExact(line.substring(1, line.indexOf(' ')));
                line = line.substring(line.indexOf(' ') + 1);
            }
            if (sender == null) server.log("No such player online.");
            if (sender == null || line.isEmpty()) continue;
            // Player commands are logged as "name issued: /command", shorter than a Bukkit
            // server's "issued server command" line.
            server.log((sender == server.getConsoleSender() ? "> " : sender.getName() + " issued: /") + line);
            if (!server.dispatchCommand(sender, line)) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        }
        server.log("Stopping the server");
        server.shutdown();
        System.exit(0);
    }
}
