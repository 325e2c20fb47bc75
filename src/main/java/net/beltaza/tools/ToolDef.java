/*
 * Builds a fixed tool definition from one tool's config section and answers questions about it.
 * load rejects a null section, a disabled entry, a type ToolType.parse cannot resolve and a
 * missing item block. It then derives a use count, a lifetime in milliseconds through
 * TimeText.parse, upper-cased legacy markers, a protected-block list and a crop-to-seed map. The
 * whole section is kept so that breaks and the option getters read it on demand instead of at load
 * time.
 */
package net.beltaza.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * <p>Bevroren definitie van een tool, gelezen uit zijn config-deel.
 */
public final class ToolDef {

  private final String id;
  private final ToolType type;
  private final ConfigurationSection item;
  private final String name;
  private final List<String> lore;
  /**
   * -1 means no limit, as produced by readUses.
   */
  private final int uses;
  /**
   * Milliseconds from TimeText.parse, where 0 means the tool never expires.
   */
  private final long lifetime;
  private final String permission;
  private final List<String> legacyNames;
  private final List<String> protectedBlocks;
  /**
   * Crop material to the material held back on replanting, with AIR when nothing is.
   */
  private final Map<Material, Material> crops;
  private final ConfigurationSection options;

  private ToolDef(
        String id,
        ToolType type,
        ConfigurationSection item,
        String name,
        List<String> lore,
        int uses,
        long lifetime,
        String permission,
        List<String> legacyNames,
        List<String> protectedBlocks,
        Map<Material, Material> crops,
        ConfigurationSection options
  ) {
    this.id = id;
    this.type = type;
    this.item = item;
    this.name = name;
    this.lore = lore;
    this.uses = uses;
    this.lifetime = lifetime;
    this.permission = permission;
    this.legacyNames = legacyNames;
    this.protectedBlocks = protectedBlocks;
    this.crops = crops;
    this.options = options;
  }

  /**
   * <p>Bouw een gebruiksklare tool uit zijn config-deel. Een disabled rij,
   * een onbekend type of een ontbrekend item-blok geeft geen tool.
   *
   * @param section NL: Config-blok van de tool. EN: Config block of the tool.
   * @param id      NL: Id van de tool. EN: Id of the tool.
   * @param protectedBlocks NL: Standaard beschermde blokken. EN: Default protected blocks.
   * @param log      NL: Waar meldingen naartoe gaan. EN: Where messages go.
   * @return NL: De tool, of {@code null} als hij uit staat of niet te lezen is.
   *         EN: The tool, or {@code null} if off or unreadable.
   */
  public static ToolDef load(
        ConfigurationSection section,
        String id,
        List<String> protectedBlocks,
        Logger log
  ) {
    // enabled defaults to true, so a section without the key still yields a tool.
    if (section == null || !section.getBoolean("enabled", true)) {
      return null;
    }
    // A null type drops the tool without a further message from this method.
    ToolType type = ToolType.parse(section.getString("type", ""), id, log);
    if (type == null) {
      return null;
    }
    ConfigurationSection item = section.getConfigurationSection("item");
    if (item == null) {
      log.warning(
            "Tool '" + id + "' has no `item:` block - it was skipped. Without one there is nothing to hand out."
      );
      return null;
    }
    // String.valueOf lets both numbers and words such as "unlimited" reach readUses; the default 0
    // becomes -1, no limit.
    int uses = readUses(String.valueOf(section.get("uses", 0)));
    // isList means an explicit empty list overrides the default, so only a missing or non-list key
    // falls back to the shared list, which is copied before it is stored.
    List<String> guarded = section.isList("protected-blocks")
          ? section.getStringList("protected-blocks")
          : protectedBlocks;
    return new ToolDef(
          id,
          type,
          item,
          item.getString("name", ""),
          new ArrayList<>(item.getStringList("lore")),
          uses,
          TimeText.parse(lifetimeText(section)),
          section.getString("permission", ""),
          markers(section),
          new ArrayList<>(guarded),
          crops(section, id, log),
          section
    );
  }

  /**
   * Reads the crops block key by key, upper-casing names before matching. An unknown crop key is
   * logged and left out. A blank value maps the crop to AIR. An unknown seed name is logged and
   * also stored as AIR, so the crop still counts as a crop. Example: wheat: wheat_seeds maps WHEAT
   * to WHEAT_SEEDS. LinkedHashMap keeps the config order.
   */
  private static Map<Material, Material> crops(ConfigurationSection tool, String id, Logger log) {
    Map<Material, Material> result = new LinkedHashMap<>();
    ConfigurationSection block = tool.getConfigurationSection("crops");
    if (block == null) {
      return result;
    }
    for (String key : block.getKeys(false)) {
      Material crop = Material.matchMaterial(key.toUpperCase(Locale.ROOT));
      if (crop == null) {
        log.warning("Tool '" + id + "' lists an unknown crop '" + key + "' - that line was skipped.");
        continue;
      }
      String seedText = block.getString(key, "");
      if (seedText == null || seedText.isBlank()) {
        result.put(crop, Material.AIR);
        continue;
      }
      Material seed = Material.matchMaterial(seedText.toUpperCase(Locale.ROOT));
      if (seed == null) {
        log.warning(
              "Tool '" + id + "' plants '" + key + "' with an unknown item '" + seedText + "' - nothing is held back when it replants."
        );
      }
      result.put(crop, seed == null ? Material.AIR : seed);
    }
    return result;
  }

  /**
   * lifetime wins; duration is read only when lifetime is missing or blank, and when both are
   * absent "" reaches TimeText.parse, which gives 0.
   */
  private static String lifetimeText(ConfigurationSection tool) {
    String primary = tool.getString("lifetime", "");
    if (primary != null && !primary.isBlank()) {
      return primary;
    }
    return tool.getString("duration", "");
  }

  /**
   * "unlimited", "infinite", empty text, zero, negatives and non-numbers all give -1; "25" gives
   * 25.
   */
  private static int readUses(String text) {
    String raw = text.trim().toLowerCase(Locale.ROOT);
    if (raw.equals("unlimited") || raw.equals("infinite") || raw.isEmpty()) {
      return ToolTag.UNLIMITED;
    }
    try {
      int n = Integer.parseInt(raw);
      return n <= 0 ? ToolTag.UNLIMITED : n;
    } catch (NumberFormatException ignored) {
      return ToolTag.UNLIMITED;
    }
  }

  /**
   * Markers are upper-cased here, and matchesLegacy compares with a case-sensitive contains, so
   * only upper-case material text can match.
   */
  private static List<String> markers(ConfigurationSection tool) {
    List<String> out = new ArrayList<>(tool.getStringList("legacy-names"));
    for (int i = 0; i < out.size(); i++) {
      out.set(i, out.get(i).toUpperCase(Locale.ROOT));
    }
    return out;
  }

  public String id() {
    return id;
  }

  public ToolType type() {
    return type;
  }

  public ConfigurationSection item() {
    return item;
  }

  public String rawName() {
    return name;
  }

  public List<String> rawLore() {
    return lore;
  }

  public int uses() {
    return uses;
  }

  public long lifetime() {
    return lifetime;
  }

  public String permission() {
    return permission;
  }

  public List<String> legacyNames() {
    return legacyNames;
  }

  /**
   * Read from the section on every call rather than stored at load time.
   */
  public List<String> breaks() {
    return this.options.getStringList("breaks");
  }

  public List<String> protectedBlocks() {
    return protectedBlocks;
  }

  /**
   * Covers crops whose seed resolved to AIR, which seed alone cannot tell apart from a non-crop.
   */
  public boolean isCrop(Material material) {
    return crops.containsKey(material);
  }

  /**
   * @return NL: Wat bij het herplanten weggaat. EN: What leaves when replant.
   */
  public Material seed(Material crop) {
    // An unlisted crop also gives AIR, matching the value stored for a blank or unknown seed.
    Material value = crops.get(crop);
    return value == null ? Material.AIR : value;
  }

  public boolean matchesLegacy(String material) {
    for (String marker : legacyNames) {
      // Empty markers are skipped because contains("") is true for every string and would match
      // everything.
      if (!marker.isEmpty() && material.contains(marker)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Like the other option getters, this asks the kept tool section at call time, using the
   * caller's fallback when the key is absent.
   */
  public int option(String key, int fallback) {
    return this.options.getInt(key, fallback);
  }

  public long optionLong(String key, long fallback) {
    return this.options.getLong(key, fallback);
  }

  public double optionDouble(String key, double fallback) {
    return this.options.getDouble(key, fallback);
  }

  public boolean optionFlag(String key, boolean fallback) {
    return this.options.getBoolean(key, fallback);
  }

  public List<String> optionList(String key) {
    return this.options.getStringList(key);
  }
}
