// Stand-in for the Paper server API (not the real one): runs tasks by a tick counter that the server advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitRunnable runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return wrap(task).runTaskTimer(plugin, delay, period);
    }

    public BukkitRunnable runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return wrap(task).runTaskLater(plugin, delay);
    }

    /** A delay below one tick still waits for the next tick; a period of 0 runs once. */
    void schedule(BukkitRunnable task, long delay, long period) {
        task.nextTick = currentTick + Math.max(1, delay);
        // A timer with period 0 runs once here; Paper repeats it every tick.
        task.period = period;
        tasks.add(task);
    }

    /** One tick: every task due runs; one that throws is logged and the rest go on. */
    public void tick() {
        currentTick++;
        for (BukkitRunnable task : List.copyOf(tasks)) {
            if (!task.isCancelled() && task.nextTick <= currentTick) {
                try {
                    task.run();
                } catch (RuntimeException ex) {
                    Logger.getGlobal().log(Level.SEVERE, "A scheduled task failed", ex);
                }
                task.nextTick = currentTick + task.period;
            }
            if (task.isCancelled() || task.period <= 0 && task.nextTick <= currentTick) {
                tasks.remove(task);
            }
        }
    }

    private static BukkitRunnable wrap(Runnable task) {
        return new BukkitRunnable() {
            @Override
            public void run() {
                task.run();
            }
        };
    }
}
