package net.beltaza.tools;

import java.util.Locale;
import java.util.logging.Logger;

/**
 * Was ein Tool <em>ist</em>. Der Typ wird in der YAML-Datei unter {@code type:} angegeben.
 */
public enum ToolType {
    AREA,
    TREE,
    HARVEST,
    ABSORB,
    ROCKET,
    BUCKET,
    PEARL,
    JUMP,
    TOTEM;

    /**
     * Findet den zum Schluessel gehoerenden Typ. Unbekanntes oder fehlendes meldet die Konsole
     * und gibt null zurueck - das Werkzeug wird uebersprungen.
     */
    public static ToolType parse(String raw, String werkzeug, Logger logger) {
        if (raw == null || raw.isBlank()) {
            logger.warning("Tool '" + werkzeug + "' has no `type:` - it was skipped. Pick one of " + list() + ".");
            return null;
        }
        String key = raw.trim().toUpperCase(Locale.ROOT).replace('-', '_');
        for (ToolType type : values()) if (type.name().equals(key)) return type;
        logger.warning("Tool '" + werkzeug + "' has an unknown `type: " + raw + "' - it was skipped. Pick one of " + list() + ".");
        return null;
    }

    private static String list() {
        StringBuilder out = new StringBuilder();
        for (ToolType t : values()) {
            if (!out.isEmpty()) out.append(", ");
            out.append(t.name().toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }

    /** Der Bezeichner in der YAML-Datei und in Meldungen. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
