/*
 * Wires the plugin together. start() reads the tool definitions, the main settings and the menu
 * layout. It then builds the usage store, starts the periodic save, and registers the listeners,
 * the /tools command and the optional PlaceholderAPI hook. The loaded tools, settings and
 * permission names live in fields that reload() replaces in one pass and that the rest of the
 * plugin reads through the accessors. display() and usesValue() turn a ToolTag into placeholder
 * values using the configured wording. stop() cancels the save timer, closes this plugin's open
 * menus and lets the store write its last rows.
 */
package net.beltaza.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.beltaza.tools.lib.config.ConfigFile;
import net.beltaza.tools.lib.gui.Menu;
import net.beltaza.tools.lib.gui.MenuConfig;
import net.beltaza.tools.lib.gui.MenuListener;
import net.beltaza.tools.lib.item.Items;
import net.beltaza.tools.lib.platform.Scheduler;
import net.beltaza.tools.lib.sound.Sounds;
import net.beltaza.tools.lib.storage.StorageFactory;
import net.beltaza.tools.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * SKTools - loads the tools, the /tools menu and the usage statistics.
 */
public final class ToolsPlugin extends ToolsBase {

    /**
     * Handle for tools.yml, kept so reload() can re-read the same file.
     */
    private ConfigFile toolsFile;
    private ConfigFile menuFile;
    private MenuConfig menuConfig;
    /**
     * Layout character that marks the slots where tool items go; loadMenu() falls back to '#'.
     */
    private char contentSymbol = '#';
    /**
     * Slot indexes of contentSymbol in the layout, recomputed on every loadMenu(); an empty list
     * means the menu has nowhere to place tools.
     */
    private List<Integer> contentSlots = List.of();
    /**
     * Immutable snapshots that buildTools() swaps whole, so a caller holding the old list during a
     * reload keeps a consistent view; byId is keyed by tool id.
     */
    private List<ToolDef> tools = List.of();
    private Map<String, ToolDef> byId = Map.of();

    private ToolTags tags;
    private ToolService service;
    private UsageStore stats;
    private Sounds sounds;
    private TimeText time;
    private List<String> blockedWorlds = List.of();
    private boolean respectProtection = true;
    /**
     * These permission names are defaults that applySettings() replaces from settings.yml; an empty
     * value opens the command to everyone, see allowed().
     */
    private String menuPermission = "sktools.menu";
    private String givePermission = "sktools.give";
    private String adoptPermission = "sktools.adopt";
    private String reloadPermission = "sktools.reload";
    /**
     * Counted since enable; reload() leaves it untouched and nothing in this class saves it.
     */
    private final AtomicInteger adoptions = new AtomicInteger();
    /**
     * Handle of the repeating stats save; it is null while no timer runs, for example when
     * statistics are disabled.
     */
    private Scheduler.Task saveTask;

    @Override
    protected void start() {
        menuFile = new ConfigFile(this, "menu-tools.yml").load(true);

        // service and tags are created before loadTools() and applySettings(), because
        // applySettings() forwards to tags.applySettings() only when tags is set.
        service = new ToolService(this);
        tags = new ToolTags(this);
        loadTools();
        applySettings();
        loadMenu();

        // The store is built after applySettings() and before startSaving(), since the timer's
        // task calls stats.save(); its storage comes from the storage section of settings.yml.
        stats = new UsageStore(this,
            StorageFactory.baue(this,
                config().yaml().getConfigurationSection("storage")),
            config().yaml().getBoolean("statistics.enabled", true));
        stats.load();
        startSaving();

        // Needs the Sounds object that applySettings() just created.
        MenuListener.useSounds(this, sounds);

        getServer().getPluginManager().registerEvents(new MenuListener(this), this);
        getServer().getPluginManager().registerEvents(new ToolListener(this), this);

        ToolsCommand command = new ToolsCommand(this);
        PluginCommand tools = getCommand("tools");
        // getCommand gives null when the command is not declared, so the plugin keeps running
        // without /tools instead of failing.
        if (tools != null) {
            tools.setExecutor(command);
            tools.setTabCompleter(command);
        } else {
            getLogger().warning("Command /tools is missing from plugin.yml.");
        }

        // Registration is only tried when PlaceholderAPI is loaded; a false result from register()
        // is logged as a refusal.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            if (ToolsPlaceholders.register(this)) {
                getLogger().info("PlaceholderAPI hooked: %sktools_...% is available.");
            } else {
                getLogger().warning("PlaceholderAPI is installed but refused the expansion.");
            }
        }

        getLogger().info("SKTools ready - " + tools().size() + " tool(s)"
            + (respectProtection ? ", land protection respected."
                                 : "."));
    }

    @Override
    protected void stop() {
        // Cancelled first so the timer cannot queue another save while the store is shutting down.
        if (saveTask != null) {
            saveTask.cancel();
            saveTask = null;
        }
        // A failure here is logged and swallowed so that stats.shutdown() below still runs and the
        // last counters are written.
        try {
            closeOurMenus();
        } catch (RuntimeException e) {
            getLogger().warning("Could not close the tool menus on shutdown: "
                + e);
        }
        // stats is null if start() failed before creating it.
        if (stats != null) {
            stats.shutdown();
        }
    }

    // ----------------------------------------------------------------
    //  Configuration
    // ----------------------------------------------------------------

    private void loadTools() {
        toolsFile = ConfigFile.shared(this, "tools.yml").load(false);
        buildTools();
    }

    /** Reads all of {@code tools:} out of tools.yml. */
    private void buildTools() {
        // The protected-blocks list is read once and handed to every tool definition.
        List<String> protectedBlocks =
            toolsFile.yaml().getStringList("protected-blocks");
        ConfigurationSection section =
            toolsFile.yaml().getConfigurationSection("tools");
        List<ToolDef> loaded = new ArrayList<>();
        Map<String, ToolDef> index = new LinkedHashMap<>();
        if (section == null) {
            getLogger().warning("tools.yml has no `tools:` section - no tool "
                + "does anything. Delete the file and restart to get the "
                + "shipped one back.");
        } else {
            // Keys are lower-cased before loading, matching the lower-cased lookup in tool(); if
            // two definitions report the same id, the later one replaces the earlier in byId while
            // both stay in tools.
            for (String key : section.getKeys(false)) {
                // A tool that fails to load is skipped; the others still load.
                ToolDef def = ToolDef.load(section.getConfigurationSection(key),
                    key.toLowerCase(Locale.ROOT), protectedBlocks, getLogger());
                if (def == null) continue;
                loaded.add(def);
                index.put(def.id(), def);
            }
        }
        // The immutable copies are assigned only after the loop, so readers never see a half-built
        // list.
        this.tools = List.copyOf(loaded);
        this.byId = Map.copyOf(index);
    }

    private void loadMenu() {
        menuConfig = MenuConfig.load(menuFile.yaml(), "menu.layout", getLogger());

        String symbol = menuFile.yaml().getString("menu.content-symbol", "#");
        // Only the first character counts: a missing or empty value gives '#', and "XY" gives 'X'.
        contentSymbol = (symbol == null || symbol.isEmpty()) ? '#' : symbol.charAt(0);
        contentSlots = menuConfig.layout().slotsOf(contentSymbol);

        if (contentSlots.isEmpty()) {
            getLogger().warning("menu-tools.yml has no '" + contentSymbol
                + "' in its layout, so /tools items shows an empty window. "
                + "Put the content symbol into menu.layout.");
        }
    }

    private void applySettings() {
        YamlConfiguration yaml = config().yaml();

        sounds = new Sounds(yaml.getConfigurationSection("sounds"));
        time = new TimeText(yaml.getConfigurationSection("time"));

        // The world list is copied so it cannot change after reading; the protection flag defaults
        // to true when absent.
        blockedWorlds = List.copyOf(yaml.getStringList("blocked-worlds"));
        respectProtection = yaml.getBoolean("protection.respect-other-plugins", true);

        menuPermission = yaml.getString("command.menu-permission", "sktools.menu");
        givePermission = yaml.getString("command.give-permission", "sktools.give");
        adoptPermission = yaml.getString("command.adopt-permission", "sktools.adopt");
        reloadPermission = yaml.getString("command.reload-permission", "sktools.reload");

        // Lets the tag settings follow the freshly read config on every reload.
        if (tags != null) tags.applySettings();
    }

    /** Re-reads every file. Returns how many tools exist. */
    public int reload() {
        // Closing is scheduled per player rather than done here; each task checks again that the
        // player is still online and still has one of this plugin's menus open.
        closeOurMenusSoon();
        // Every file is re-read before anything is rebuilt from it; buildTools, applySettings and
        // loadMenu then run in the same order as in start().
        config().load(true);
        menuFile.load(true);
        toolsFile.load(true);
        buildTools();
        applySettings();
        loadMenu();
        if (sounds != null) MenuListener.useSounds(this, sounds);
        // Restarts the timer so a changed save interval or enabled flag takes effect; the
        // UsageStore itself is not rebuilt.
        startSaving();
        return tools.size();
    }

    private void startSaving() {
        if (saveTask != null) {
            saveTask.cancel();
            saveTask = null;
        }
        // Intervals below 10 seconds are raised to 10. The default of 120 seconds gives 2400 ticks
        // at 20 ticks per second, and a setting of 5 gives 200.
        long seconds = Math.max(10L,
            config().yaml().getLong("statistics.save-seconds", 120L));
        // With statistics off, the old task is already cancelled above and no new one starts.
        if (!config().yaml().getBoolean("statistics.enabled", true)) return;
        long ticks = seconds * 20L;
        saveTask = Scheduler.timer(this, () -> stats.save(), ticks, ticks);
    }

    private void closeOurMenus() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (isOurs(player)) player.closeInventory();
        }
    }

    private void closeOurMenusSoon() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            Scheduler.atEntity(this, player, () -> {
                if (player.isOnline() && isOurs(player)) player.closeInventory();
            });
        }
    }

    /**
     * True only when the top inventory's holder is a Menu that reports this plugin as its owner,
     * so windows of other plugins stay open.
     */
    private boolean isOurs(Player player) {
        return player.getOpenInventory().getTopInventory().getHolder() instanceof Menu menu
            && menu.isOwnedBy(this);
    }

    // ----------------------------------------------------------------
    //  Display values
    // ----------------------------------------------------------------

    /** Placeholder values for a tool, from its tag. */
    public Map<String, String> display(ToolTag tag) {
        // Keys are placeholder names without percent signs: tool, uses, left, time, time_left and
        // expires.
        Map<String, String> display = new HashMap<>();
        display.put("tool", tag.id());
        display.put("uses", usesValue(tag));
        // left is the bare number or the unlimited word, while uses is the full configured
        // sentence from usesValue().
        display.put("left", tag.unlimited()
            ? config().yaml().getString("uses.unlimited-word", "unlimited")
            : String.valueOf(tag.uses()));

        long now = System.currentTimeMillis();
        long secondsLeft = tag.secondsLeft(now);
        display.put("time", time.format(secondsLeft));
        // time_left gives time.none() for untimed tags and time.expired() once past expiry.
        // Otherwise it rounds partial seconds up: 1500 ms left gives (1500 + 999) / 1000 = 2, and
        // 1 ms gives 1, so a running tool never shows zero.
        display.put("time_left", !tag.timed()
            ? time.none()
            : tag.expired(now)
                ? time.expired()
                : time.format((tag.expires() - now + 999L) / 1000L));

        // Untimed tools get uses.no-expiry, which is empty by default.
        display.put("expires", tag.timed()
            ? Text.apply(config().yaml().getString("uses.expiry", "Expires in %time%"),
                Map.of("time", time.format(secondsLeft)))
            : config().yaml().getString("uses.no-expiry", ""));
        return display;
    }

    /**
     * Fills %left% in uses.counter with the remaining uses, so 5 gives "5 uses" with the default
     * text; unlimited tags get uses.unlimited instead.
     */
    public String usesValue(ToolTag tag) {
        if (tag.unlimited()) {
            return config().yaml().getString("uses.unlimited", "Unlimited uses");
        }
        return Text.apply(
            config().yaml().getString("uses.counter", "%left% uses"),
            Map.of("left", String.valueOf(tag.uses())));
    }

    // ----------------------------------------------------------------
    //  Accessors
    // ----------------------------------------------------------------

    public ToolTags tags() { return tags; }
    public ToolService service() { return service; }
    public UsageStore stats() { return stats; }
    public TimeText time() { return time; }

    public List<ToolDef> tools() { return tools; }
    /**
     * A null id gives null; the lookup ignores case because keys were lower-cased when loading.
     */
    public ToolDef tool(String id) { return id == null ? null : byId.get(id.toLowerCase(Locale.ROOT)); }

    public MenuConfig menuConfig() { return menuConfig; }
    public char contentSymbol() { return contentSymbol; }
    public List<Integer> contentSlots() { return contentSlots; }

    public List<String> blockedWorlds() { return blockedWorlds; }
    public boolean respectProtection() { return respectProtection; }

    /** Counts one adoption. */
    public void countAdoption() { adoptions.incrementAndGet(); }

    /** Adoptions counted since the start. */
    public int adoptions() { return adoptions.get(); }

    /**
     * The menu opens at page 0 and the open sound plays after it.
     */
    public void openMenu(Player player) {
        new ToolsMenu(this, player, 0).open();
        playSound(player, "menu-open");
    }

    /** Gives the item to the player. */
    public void hand(Player player, ItemStack item) {
        Items.give(player, item);
    }

    /**
     * sounds is null until applySettings() has run.
     */
    public void playSound(Player player, String key) {
        if (sounds != null) sounds.play(player, key);
    }

    /**
     * An empty command.give-permission in settings.yml therefore lets every sender give tools.
     */
    public boolean allowed(CommandSender sender, String permission) {
        // No permission set means everyone is allowed.
        return permission == null || permission.isEmpty() || sender.hasPermission(permission);
    }

    /** Sends the no-permission message and, to players, the denied sound. */
    public void denied(CommandSender sender) {
        message(sender, "no-permission");
        if (sender instanceof Player player) playSound(player, "denied");
    }

    public String menuPermission() { return menuPermission; }
    public String givePermission() { return givePermission; }
    public String adoptPermission() { return adoptPermission; }
    public String reloadPermission() { return reloadPermission; }
}
