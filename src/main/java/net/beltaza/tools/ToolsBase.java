package net.beltaza.tools;

import java.util.Map;

import net.beltaza.tools.lib.SKModule;
import net.beltaza.tools.lib.config.ConfigFile;
import net.beltaza.tools.lib.platform.Startup;
import net.beltaza.tools.lib.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Skeleton: start/stop, loading settings.yml and sending configured messages.
 */
public abstract class ToolsBase extends SKModule {

    /** Marker at the start of a message that sends it to the action bar instead of the chat. */
    private static final String ACTIONBAR = "<actionbar>";

    private ConfigFile config;

    /** Listeners, commands - everything which needs the plugin object starts here. */
    protected abstract void start() throws Exception;

    /** Clean shutdown; called on disable. */
    protected void stop() {
    }

    @Override
    public final void onEnable() {
        config = new ConfigFile(this, "settings.yml").load(true);
        try {
            start();
            Startup.melde(this);
        } catch (Exception e) {
            getLogger().severe("Startup failed - check plugins/" + getName() + "/" + config.realPath());
            e.printStackTrace();
            disableSelf();
        }
    }

    @Override
    public final void onDisable() {
        stop();
    }

    /** The loaded settings.yml. */
    protected ConfigFile config() {
        return config;
    }

    /**
     * Sends a message to a sender.
     *
     * Text lives in the config. A key which does not exist says nothing. Placeholders are
     * filled through {@link Text#apply}, and the prefix is only added to single-line
     * messages.
     */
    public void message(CommandSender sender, String key, Map<String, String> vars) {
        String raw = config.yaml().getString("messages." + key, "");
        if (raw == null || raw.isEmpty()) return;

        if (raw.startsWith(ACTIONBAR)) {
            String body = Text.apply(raw.substring(ACTIONBAR.length()), vars);
            if (sender instanceof Player p) Text.actionBar(p, body);
            else sender.sendMessage(Text.chat(body));
            return;
        }
        String prefix = raw.indexOf('\n') >= 0 ? "" : config.yaml().getString("prefix", "");
        sender.sendMessage(Text.chat(Text.apply(prefix + raw, vars)));
    }

    /** Freie Nachricht ohne Platzhalter. */
    public void message(CommandSender sender, String key) {
        message(sender, key, Map.of());
    }

}
