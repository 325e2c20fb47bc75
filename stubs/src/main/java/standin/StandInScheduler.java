// Stand-in server (implementation of the API stand-ins), for tests.
package standin;

import java.util.*;

import org.bukkit.plugin.*;
import org.bukkit.scheduler.*;

// Tasks run only when the server ticks; a delay under one tick means the next tick.
public class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private int nextId = 1;

    StandInScheduler(StandInServer server) { this.server = server; }

    void tick() {
        tick++;
        List<Task> due = new ArrayList<>(tasks);
        due.removeIf(t -> t.nextRun > tick);
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (!t.cancelled && t.owner.isEnabled()) {
                try {
                    t.runnable.run();
                } catch (Throwable e) {
                    // Bukkit logs this at WARNING through the owner's own logger and names the
                    // plug-in with its version; this stub logs at SEVERE through the server logger
                    // and also keeps the exception for errors().
                    server.error("Task #" + t.id + " for " + t.owner.getName() + " generated an exception", e);
                }
            }
            if (t.period > 0 && !t.cancelled && t.owner.isEnabled()) t.nextRun = tick + t.period;
            else tasks.remove(t);
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task task = new Task(nextId++, plugin, runnable, period);
        task.nextRun = tick + Math.max(1, delay);
        tasks.add(task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period == 0 ? 1 : period);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task t : new ArrayList<>(tasks)) {
            if (t.owner == plugin) t.cancel();
        }
    }

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }
}
