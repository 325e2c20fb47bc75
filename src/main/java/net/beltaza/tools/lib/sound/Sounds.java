package net.beltaza.tools.lib.sound;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * The {@code sounds:} section: one sound name per key, an empty value plays nothing.
 */
public final class Sounds {

    private final ConfigurationSection section;

    public Sounds(ConfigurationSection section) {
        this.section = section;
    }

    public void play(Player player, String key) {
        String sound = section == null ? null : section.getString(key);
        if (sound == null || sound.isBlank()) return;
        player.playSound(player.getLocation(), sound.trim(), 1f, 1f);
    }
}
