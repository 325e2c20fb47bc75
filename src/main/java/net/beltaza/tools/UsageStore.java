/*
 * Keeps per-player tool counters in memory and mirrors them into a Storage namespace. add() bumps
 * an AtomicLong in the player's row and marks the UUID dirty. save() turns the dirty rows into
 * string maps on the calling thread and hands them to a single writer thread. Rows whose write
 * failed are remembered in nachzuholen and written once more, synchronously, by shutdown(), which
 * must be the last call. When disabled at construction, load, the counters, save and shutdown do
 * nothing, while get, size and fieldIndex still answer.
 */
package net.beltaza.tools;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import net.beltaza.tools.lib.storage.Storage;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Every player's tool statistics.
 *
 * <p>The counters sit in memory - as plain {@code AtomicLong}s - and only
 * the changed rows are written in the background on each save, plus once
 * more at the stop. Rows are keyed by UUID.</p>
 */
public final class UsageStore {

    /**
     * Namespace under which every row is read and written.
     */
    private static final String NS = "usage";

    /** The individual counters, in index order. */
    public static final String[] FIELDS = {
        "used", "blocks", "logs", "crops", "absorbed", "broken"
    };
    /**
     * Indexes into FIELDS and Row.values; they must stay in step with the order of FIELDS, so LOGS
     * = 2 is "logs".
     */
    public static final int USED = 0, BLOCKS = 1, LOGS = 2,
                            CROPS = 3, ABSORBED = 4, BROKEN = 5;

    private static final String NAME = "name";

    private final Plugin plugin;
    private final Storage storage;
    private final boolean enabled;
    /**
     * Concurrent collections let add() and save() run on different threads without a lock.
     */
    private final Map<UUID, Row> rows = new ConcurrentHashMap<>();
    private final Set<UUID> dirty = ConcurrentHashMap.newKeySet();
    /**
     * A single thread, so queued batches are written in submission order and never overlap.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r ->
        new Thread(r, "SKTools-Save"));
    /**
     * UUIDs whose background write threw; shutdown() writes them again.
     */
    private final Set<UUID> nachzuholen = ConcurrentHashMap.newKeySet();

    private static final class Row {
        /**
         * Each counter is an AtomicLong so increments need no lock; name is volatile so a save on
         * another thread reads the latest value.
         */
        private final AtomicLong[] values = new AtomicLong[FIELDS.length];
        private volatile String name = "";

        private Row() {
            for (int i = 0; i < values.length; i++) values[i] = new AtomicLong();
        }
    }

    public UsageStore(Plugin plugin, Storage storage, boolean enabled) {
        this.plugin = plugin;
        this.storage = storage;
        this.enabled = enabled;
    }

    public void load() {
        if (!enabled) return;
        // Clears memory before reading, so load() replaces rows rather than merging them.
        rows.clear();
        int unlesbar = 0;
        for (Map.Entry<String, Map<String, String>> row : storage.readAll(NS).entrySet()) {
            // A misspelled or hand-edited key must not throw the whole
            // file out.
            UUID uuid;
            try {
                uuid = UUID.fromString(row.getKey());
            } catch (IllegalArgumentException e) {
                // The skipped key is counted for the log line below.
                unlesbar++; continue;
            }
            Row stats = new Row();
            Map<String, String> values = row.getValue();
            stats.name = values.getOrDefault(NAME, "");
            for (int f = 0; f < FIELDS.length; f++) {
                // Missing or unreadable counters start at 0 instead of dropping the row.
                stats.values[f].set(zahl(values.get(FIELDS[f])));
            }
            rows.put(uuid, stats);
        }
        plugin.getLogger().info("Tool statistics for " + rows.size()
            + " player(s)" + (unlesbar > 0
                ? " (" + unlesbar + " unreadable entries skipped)" : "") + ".");
    }

    /**
     * Parses after trimming: " 42 " gives 42, while null, empty or "4x" give 0.
     */
    private static long zahl(String text) {
        if (text == null || text.isEmpty()) return 0L;
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    // ----------------------------------------------------------------
    //  Counters
    // ----------------------------------------------------------------

    public void used(Player player, int uses) { add(player, USED, uses); }
    public void blocks(Player player, int count) { add(player, BLOCKS, count); }
    public void logs(Player player, int logs) { add(player, LOGS, logs); }
    public void crops(Player player, int crops) { add(player, CROPS, crops); }
    public void absorbed(Player player, int count) { add(player, ABSORBED, count); }
    public void broke(Player player) { add(player, BROKEN, 1); }

    private void add(Player player, int field, long amount) {
        // Only positive amounts count, so 0 or negative values leave both the counters and the
        // dirty set untouched.
        if (!enabled || player == null || amount <= 0) return;
        Row stats = rows.computeIfAbsent(player.getUniqueId(), id -> new Row());
        // Keep the stored name current.
        stats.name = player.getName();
        stats.values[field].addAndGet(amount);
        // Marked dirty after the increment, so the next save() includes the new value.
        dirty.add(player.getUniqueId());
    }

    /**
     * Unknown or null UUIDs read as 0; field must lie between USED and BROKEN, or the array index
     * throws.
     */
    public long get(UUID uuid, int field) {
        Row row = uuid == null ? null : rows.get(uuid);
        return row == null ? 0L : row.values[field].get();
    }

    /** The index of {@code name}, or {@code -1} when there is no such counter. */
    public static int fieldIndex(String name) {
        // Matching ignores case, so "Logs" gives 2; null never matches and gives -1.
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i].equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    public int size() { return rows.size(); }

    /** Writes all dirty rows into the storage in a background thread. */
    public void save() {
        if (!enabled || dirty.isEmpty()) return;
        Map<UUID, Map<String, String>> batch = new LinkedHashMap<>();
        // Iterates over a copy and removes each UUID before reading its row, so an increment that
        // lands afterwards marks the UUID dirty again for the next save.
        for (UUID uuid : Set.copyOf(dirty)) {
            dirty.remove(uuid);
            Row stats = rows.get(uuid);
            // Values become strings here on the calling thread, so the writer only handles a fixed
            // snapshot.
            if (stats != null) batch.put(uuid, felder(stats));
        }
        if (batch.isEmpty()) return;

        writer.execute(() -> {
            try {
                batch.forEach((u, v) -> storage.write(NS, u.toString(), v));
                storage.flush();
                // A successful write clears any earlier failure recorded for these UUIDs.
                batch.keySet().forEach(nachzuholen::remove);
            } catch (RuntimeException e) {
                // These UUIDs already left dirty, so only a new increment or shutdown() brings
                // them back to the storage.
                nachzuholen.addAll(batch.keySet());
                plugin.getLogger().log(Level.SEVERE,
                    "Could not save the tool statistics - retrying when the server stops", e);
            }
        });
    }

    /**
     * Builds the row as stored: the name first, then each counter under its FIELDS name as a
     * decimal string.
     */
    private static Map<String, String> felder(Row stats) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put(NAME, stats.name);
        for (int i = 0; i < FIELDS.length; i++) {
            values.put(FIELDS[i], String.valueOf(stats.values[i].get()));
        }
        return values;
    }

    /** Final save on stop - everything that was not yet in the file. */
    public void shutdown() {
        if (!enabled) return;
        // Queues the last dirty rows before the writer stops accepting tasks.
        save();
        writer.shutdown();
        try {
            // Waits up to 10 seconds for queued batches; on timeout or interrupt it carries on
            // with the retries.
            if (!writer.awaitTermination(10, TimeUnit.SECONDS)) {
                plugin.getLogger().warning("Saving the tool statistics did not "
                    + "finish within 10s.");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
        // Retried on this thread with the current counters, not with the values from the failed
        // batch.
        for (UUID uuid : nachzuholen) {
            Row stats = rows.get(uuid);
            if (stats == null) continue;
            try {
                storage.write(NS, uuid.toString(), felder(stats));
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.SEVERE,
                    "Tool statistics of " + uuid + " are lost: " + e.getMessage(), e);
            }
        }
        // Closed last, after the retries.
        storage.close();
    }
}
