// Stand-in for the PlaceholderAPI API, for tests.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;

import standin.PlaceholderApiPlugin;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() { return false; }

    // Null leaves the placeholder text as it was.
    public String onRequest(OfflinePlayer player, String params) { return null; }

    // False when PlaceholderAPI is not loaded or the identifier is taken.
    public boolean register() {
        PlaceholderApiPlugin api = PlaceholderApiPlugin.running();
        return api != null && api.add(this);
    }
}
