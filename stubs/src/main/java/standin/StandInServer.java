// Stand-in server (implementation of the API stand-ins), for tests.
package standin;

import java.io.*;
import java.lang.reflect.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;

// Worlds, players, plug-ins, commands, console and tick clock. A new one becomes Bukkit's server.
public class StandInServer implements Server {
    private final File folder;
    private final PrintStream out;
    private final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
    private final Logger logger = newLogger("");
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Console console = new Console();

    public StandInServer(File serverFolder) { this(serverFolder, System.out); }

    public StandInServer(File serverFolder, PrintStream out) {
        this.folder = serverFolder;
        this.out = out;
        Bukkit.setServer(this);
    }

    // Prints a console line.
    public void log(String line) {
        synchronized (out) { out.println(line); }
    }

    // Exceptions thrown by event handlers, tasks and commands (logged, as Bukkit does).
    public List<Throwable> errors() { synchronized (errors) { return new ArrayList<>(errors); } }

    void error(String message, Throwable t) {
        errors.add(t);
        logger.log(Level.SEVERE, message, t);
    }

    // Prints "[name] message"; warnings and errors start with the level.
    Logger newLogger(String name) {
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        l.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                String level = r.getLevel().intValue() >= Level.WARNING.intValue() ? r.getLevel() + " " : "";
                log(level + (name.isEmpty() ? "" : "[" + name + "] ") + r.getMessage());
                if (r.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(trace));
                    log(trace.toString().stripTrailing());
                }
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return l;
    }

    static String plain(String text) { return text.replaceAll("\u00a7.", ""); }
    @Override public Logger getLogger() { return logger; }
    @Override public Console getConsoleSender() { return console; }

    public StandInWorld createWorld(String name, World.Environment environment) {
        StandInWorld world = new StandInWorld(name, environment);
        worlds.put(name, world);
        return world;
    }

    public StandInWorld getWorld(String name) { return worlds.get(name); }

    // Puts a player online at 0.5/64/0.5 in the first world (made if none) and fires PlayerJoinEvent.
    public StandInPlayer addPlayer(String name) {
        if (worlds.isEmpty()) createWorld("world", World.Environment.NORMAL);
        World world = worlds.values().iterator().next();
        StandInPlayer player = new StandInPlayer(this, name, new Location(world, 0.5, 64, 0.5));
        players.put(name.toLowerCase(Locale.ROOT), player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        pluginManager.callEvent(event);
        log(event.getJoinMessage());
        return player;
    }

    // Closes the player's window, fires PlayerQuitEvent and takes the player offline.
    public void removePlayer(StandInPlayer player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        player.setOnline(false);
    }

    @Override public List<StandInPlayer> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    @Override public StandInPlayer getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Bad chest size " + size);
        return new StandInInventory(size, owner, title);
    }

    @Override public StandInPluginManager getPluginManager() { return pluginManager; }
    @Override public StandInScheduler getScheduler() { return scheduler; }

    // Advances the clock one tick and runs the tasks due.
    public void tick() { scheduler.tick(); }

    // Loads and enables the plug-in whose plugin.yml the class loader holds: a jar's loader, or a
    // test's own loader with the plug-in's classes and resources on the class path.
    public JavaPlugin loadPlugin(ClassLoader loader) {
        URL url = loader.getResource("plugin.yml");
        if (url == null) throw new IllegalArgumentException("No plugin.yml on " + loader);
        try (InputStream in = url.openStream()) {
            return loadPlugin(loader, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public PlaceholderApiPlugin loadPlaceholderApi() {
        return (PlaceholderApiPlugin) loadPlugin(getClass().getClassLoader(),
            "name: PlaceholderAPI\nversion: 2.11.6\nmain: " + PlaceholderApiPlugin.class.getName());
    }

    JavaPlugin loadPlugin(ClassLoader loader, String pluginYml) {
        JavaPlugin plugin;
        PluginDescriptionFile desc;
        try {
            desc = new PluginDescriptionFile(new StringReader(pluginYml));
            plugin = Class.forName(desc.getMain(), true, loader).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
            Method init = JavaPlugin.class.getDeclaredMethod("init", Server.class, PluginDescriptionFile.class,
                File.class, ClassLoader.class, Logger.class);
            init.setAccessible(true);
            File dataFolder = new File(folder, "plugins/" + desc.getName());
            init.invoke(plugin, this, desc, dataFolder, loader, newLogger(desc.getName()));
            Constructor<PluginCommand> cc = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            cc.setAccessible(true);
            for (Map.Entry<String, Map<String, Object>> e : desc.getCommands().entrySet()) {
                PluginCommand command = cc.newInstance(e.getKey(), plugin);
                List<Object> labels = new ArrayList<>(List.of(e.getKey()));
                Object aliases = e.getValue().get("aliases");
                if (aliases instanceof List<?> list) labels.addAll(list);
                else if (aliases != null) labels.add(aliases);
                for (Object label : labels) {
                    String l = label.toString().toLowerCase(Locale.ROOT);
                    commands.putIfAbsent(l, command);
                    commands.putIfAbsent(desc.getName().toLowerCase(Locale.ROOT) + ":" + l, command);
                }
            }
        } catch (Exception e) { throw new IllegalStateException("Cannot load plug-in: " + e, e); }
        Map<?, ?> yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(pluginYml);
        if (yml.get("permissions") instanceof Map<?, ?> perms) {
            // Only each node's default is kept; a children section is ignored, so unlike Bukkit,
            // holding a parent node grants none of its children here.
            perms.forEach((k, v) -> permissionDefaults.put(k.toString().toLowerCase(Locale.ROOT),
                String.valueOf(v instanceof Map<?, ?> m && m.get("default") != null ? m.get("default") : "op")
                    .toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "")));
        }
        pluginManager.add(plugin);
        plugin.getLogger().info("Loading " + desc.getName() + " v" + desc.getVersion());
        plugin.onLoad();
        plugin.getLogger().info("Enabling " + desc.getName() + " v" + desc.getVersion());
        try {
            setEnabled(plugin, true);
        } catch (Throwable t) {
            error("Error occurred while enabling " + desc.getName() + " v" + desc.getVersion(), t);
            pluginManager.disablePlugin(plugin);
        }
        return plugin;
    }

    // Calls the protected JavaPlugin.setEnabled, which runs onEnable or onDisable.
    static void setEnabled(JavaPlugin plugin, boolean enabled) throws Throwable {
        try {
            Method m = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
            m.setAccessible(true);
            m.invoke(plugin, enabled);
        } catch (InvocationTargetException e) { throw e.getCause(); }
    }

    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    // Runs a command line ("/" allowed); false when there is no such command.
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) return false;
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            error("Unhandled exception executing command '" + commandLine + "'", e);
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    // Tab completion of a typed line; the last word may be empty ("tools give ").
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        if (parts.length < 2 || command == null) return List.of();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    // Disables the plug-ins, last loaded first, then takes the players offline.
    public void shutdown() {
        List<Plugin> loaded = Arrays.asList(pluginManager.getPlugins());
        Collections.reverse(loaded);
        loaded.forEach(pluginManager::disablePlugin);
        getOnlinePlayers().forEach(this::removePlayer);
    }

    // Bukkit's rule: an explicit setting wins, then the plugin.yml default, else operators only.
    boolean hasPermission(boolean op, Map<String, Boolean> explicit, String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (explicit.containsKey(key)) return explicit.get(key);
        String def = permissionDefaults.getOrDefault(key, "op");
        return def.equals("true") || def.equals("op") && op || def.equals("notop") && !op;
    }

    // The console: has every permission; its messages are printed and kept.
    public class Console implements ConsoleCommandSender {
        private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

        @Override public void sendMessage(String message) {
            messages.add(message);
            log(plain(message));
        }
        public List<String> messages() { return messages; }
        @Override public String getName() { return "CONSOLE"; }
        /**
         * Unlike Bukkit, where the console is only an operator and a node whose default is false
         * stays denied, this stub grants every node.
         */
        @Override public boolean hasPermission(String name) { return true; }
        @Override public boolean isOp() { return true; }
        /**
         * This stub ignores the call, while Bukkit's console throws UnsupportedOperationException
         * on setOp.
         */
        @Override public void setOp(boolean value) {}
    }
}
