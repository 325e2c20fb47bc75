// Stand-in for the PlaceholderAPI plug-in, for tests.
package standin;

import java.util.*;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

// Loaded by StandInServer.loadPlaceholderApi() under the name "PlaceholderAPI"; keeps the
// registered expansions while enabled.
public class PlaceholderApiPlugin extends JavaPlugin {
    private final Map<String, PlaceholderExpansion> expansions = new LinkedHashMap<>();

    // The loaded and enabled PlaceholderAPI of the current server, or null.
    public static PlaceholderApiPlugin running() {
        if (Bukkit.getServer() == null) return null;
        Plugin plugin = Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        return plugin instanceof PlaceholderApiPlugin api && api.isEnabled() ? api : null;
    }

    // Registers an expansion; false when its identifier is taken.
    public boolean add(PlaceholderExpansion expansion) {
        return expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion) == null;
    }

    public PlaceholderExpansion expansion(String identifier) {
        return expansions.get(identifier.toLowerCase(Locale.ROOT));
    }

    @Override public void onDisable() { expansions.clear(); }
}
