package net.beltaza.tools.lib.platform;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tasks on the server's scheduler.
 */
public final class Scheduler {

    /** A running timer. */
    public interface Task {
        void cancel();
    }

    private Scheduler() {
    }

    public static Task timer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        BukkitTask timer = Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks);
        return timer::cancel;
    }

    /** Runs the task on the next tick; on this server every entity is ticked on the main thread. */
    public static void atEntity(Plugin plugin, Entity entity, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }
}
