// Stand-in server (implementation of the API stand-ins), for tests.
package standin;

import java.util.*;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.*;

// Item meta: display name, lore and persistent data; clone() copies all three.
public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Pdc pdc = new Pdc();

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { this.displayName = name; }
    @Override public boolean hasLore() { return lore != null; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    @Override
    public StandInItemMeta clone() {
        StandInItemMeta copy = new StandInItemMeta();
        copy.displayName = displayName;
        copy.lore = lore == null ? null : new ArrayList<>(lore);
        copy.pdc.values.putAll(pdc.values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && Objects.equals(m.displayName, displayName)
            && Objects.equals(m.lore, lore) && m.pdc.values.equals(pdc.values);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore, pdc.values); }

    @Override
    public String toString() {
        return "meta{name=" + displayName + ", lore=" + lore + ", data=" + pdc.values + "}";
    }

    static class Pdc implements PersistentDataContainer {
        private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            if (!type.getComplexType().isInstance(value)) throw new IllegalArgumentException("Bad value " + value);
            // The complex value is kept as is, whereas Bukkit converts it through the type's
            // toPrimitive on set and fromPrimitive on get. So here a custom type's conversion
            // never runs, and has or get match by complex type only.
            values.put(key, value);
        }

        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getComplexType().isInstance(values.get(key));
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object value = values.get(key);
            if (value == null) return null;
            if (!type.getComplexType().isInstance(value)) {
                throw new IllegalArgumentException("The value at " + key + " is not a " + type.getComplexType());
            }
            return type.getComplexType().cast(value);
        }

        @Override public void remove(NamespacedKey key) { values.remove(key); }
    }
}
