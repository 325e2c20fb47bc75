package net.beltaza.tools.lib.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

/**
 * Placeholders and colour codes.
 */
public final class Text {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%\\s]+)%");
    /** A colour or format code, written with & in the config or with the section sign. */
    private static final Pattern CODE = Pattern.compile("[&\u00a7][0-9a-fk-orx]", Pattern.CASE_INSENSITIVE);

    private Text() {
    }

    /** Fills every %key% whose key is in the map; other text stays as it is. */
    public static String apply(String text, Map<String, String> values) {
        if (text == null) return "";
        if (values == null || values.isEmpty()) return text;
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = values.get(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** {@link #apply(String, Map)} line by line. */
    public static List<String> apply(List<String> lines, Map<String, String> values) {
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) out.add(apply(line, values));
        return out;
    }

    /** Turns &amp;-codes into the server's colour codes. */
    public static String chat(String text) {
        if (text == null) return "";
        Matcher m = CODE.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, "\u00a7" + Character.toLowerCase(m.group().charAt(1)));
        m.appendTail(out);
        return out.toString();
    }

    public static List<String> lore(List<String> lines) {
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) out.add(chat(line));
        return out;
    }

    /** Removes colour codes of both spellings. */
    public static String strip(String text) {
        return text == null ? "" : CODE.matcher(text).replaceAll("");
    }

    public static void actionBar(Player player, String text) {
        player.sendActionBar(chat(text));
    }
}
