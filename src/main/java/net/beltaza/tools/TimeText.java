/*
 * Turns a count of remaining seconds into display text using configurable templates, and turns
 * free-text durations such as "2h30m" into milliseconds. The constructor reads six texts from an
 * optional config section. format picks one template by the largest non-zero unit and fills it
 * through Text.apply. The static parse method needs no instance: it sums unit chunks and falls
 * back to reading a bare number as seconds.
 */
package net.beltaza.tools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.beltaza.tools.lib.text.Text;

import org.bukkit.configuration.ConfigurationSection;

/**
 * <p>Formeer tijd-templates en parse duur-strings zoals "30d" of "2h30m".
 */
public final class TimeText {

  /**
   * The four unit templates are chosen by format; none is returned for negative input and by
   * none(), while expired is only handed out by expired().
   */
  private final String days;
  private final String hours;
  private final String minutes;
  private final String seconds;
  private final String none;
  private final String expired;

  /**
   * Each key falls back to its built-in default, and a null section gives every default.
   */
  public TimeText(ConfigurationSection s) {
    this.days = read(s, "days", "%d%d %h%h");
    this.hours = read(s, "hours", "%h%h %m%m");
    this.minutes = read(s, "minutes", "%m%m %s%s");
    this.seconds = read(s, "seconds", "%s%s");
    this.none = read(s, "none", "-");
    this.expired = read(s, "expired", "expired");
  }

  private static String read(ConfigurationSection s, String key, String def) {
    if (s == null) {
      return def;
    }
    return s.getString(key, def);
  }

  /**
   * @param remaining NL: Resterende seconden. EN: Remaining seconds.
   * @return NL: Geformeerde tijdstring. EN: Formatted time string.
   */
  public String format(long remaining) {
    // Only negatives get the none text; zero still goes through the seconds template with every
    // value 0.
    if (remaining < 0L) {
      return this.none;
    }
    // Example: 90061 gives d=1, h=1, m=1, s=1, so the days template is used; 3599 gives d=0, h=0,
    // m=59, s=59 and uses the minutes template.
    long d = remaining / 86_400L;
    long h = (remaining % 86_400L) / 3_600L;
    long m = (remaining % 3_600L) / 60L;
    long s = remaining % 60L;
    String template;
    if (d > 0L) {
      template = this.days;
    } else if (h > 0L) {
      template = this.hours;
    } else if (m > 0L) {
      template = this.minutes;
    } else {
      template = this.seconds;
    }
    // Each unit is offered both plain and zero-padded, so a template can use either form.
    Map<String, String> vars = new HashMap<>(12);
    vars.put("d", String.valueOf(d));
    vars.put("h", String.valueOf(h));
    vars.put("m", String.valueOf(m));
    vars.put("s", String.valueOf(s));
    vars.put("dd", pad(d));
    vars.put("hh", pad(h));
    vars.put("mm", pad(m));
    vars.put("ss", pad(s));
    return Text.apply(template, vars);
  }

  /**
   * @return NL: String voor nooit-vervallen. EN: Never-expire string.
   */
  public String none() {
    return this.none;
  }

  /**
   * @return NL: String voor vervallen. EN: Expired string.
   */
  public String expired() {
    return this.expired;
  }

  /**
   * Pads to two digits only: 7 becomes "07", while 123 stays "123", which only the day count can
   * reach.
   */
  private static String pad(long value) {
    return value < 10L ? "0" + value : String.valueOf(value);
  }

  /**
   * One chunk is digits, optional whitespace, then one unit letter; text between chunks is skipped
   * by find.
   */
  private static final Pattern CHUNK = Pattern.compile("(\\d+)\\s*([smhdw])");

  /**
   * <p>Parse een duur-string naar milliseconden. Ondersteunt {@code 30d},
   * {@code 2h30m}, {@code 90} (losse seconden), {@code never} (nooit),
   * en plain ints.
   *
   * @param input NL: Vrije-tekst duur. EN: Free-text duration.
   * @return NL: Milliseconden, of {@code 0} voor "nooit vervallen".
   */
  public static long parse(String input) {
    if (input == null) {
      return 0L;
    }
    // Trimming and lower-casing let " 2H " match the lower-case units.
    String raw = input.trim().toLowerCase(Locale.ROOT);
    if (raw.isEmpty() || raw.equals("never") || raw.equals("none")) {
      return 0L;
    }
    Matcher matcher = CHUNK.matcher(raw);
    long totalSeconds = 0L;
    boolean anyChunk = false;
    // Chunks add up, so "2h30m" is 7200 + 1800 = 9000 seconds, and "1h 1h" counts twice.
    while (matcher.find()) {
      anyChunk = true;
      long n = Long.parseLong(matcher.group(1));
      char unit = matcher.group(2).charAt(0);
      totalSeconds += switch (unit) {
        case 's' -> n;
        case 'm' -> n * 60L;
        case 'h' -> n * 3_600L;
        case 'd' -> n * 86_400L;
        case 'w' -> n * 604_800L;
        default -> 0L;
      };
    }
    // Example: "90" has no unit, so it is read as 90 seconds, giving 90000 ms; "5x" fails to parse
    // and gives 0.
    if (!anyChunk) {
      // Echt niets geparsed → fallback naar plain-int lezing als losse seconden.
      try {
        totalSeconds = Long.parseLong(raw);
      } catch (NumberFormatException nfe) {
        return 0L;
      }
    }
    // The clamp turns a negative bare number such as "-5" into 0, the never-expire value, before
    // seconds become milliseconds.
    return Math.max(0L, totalSeconds) * 1000L;
  }
}
