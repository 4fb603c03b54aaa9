// Stand-in for the Paper server API (not the real one): a task the scheduler runs once or on a period until it is cancelled.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    long nextTick;
    long period;
    private boolean cancelled;

    public BukkitRunnable runTaskTimer(JavaPlugin plugin, long delay, long period) {
        // Scheduling twice isn't refused here; Paper throws.
        Bukkit.getScheduler().schedule(this, delay, period);
        return this;
    }

    public BukkitRunnable runTaskLater(JavaPlugin plugin, long delay) {
        Bukkit.getScheduler().schedule(this, delay, 0);
        return this;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
