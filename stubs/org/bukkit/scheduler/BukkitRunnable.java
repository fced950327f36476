// Stand-in for the Bukkit API: a task that the stand-in server runs on its ticks.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private long nextTick;
    private long period;
    private boolean cancelled;

    /** Runs first after delay ticks, then every period ticks, until cancelled. */
    public BukkitRunnable runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.period = period;
        nextTick = Bukkit.getServer().getCurrentTick() + delay;
        // Scheduling twice adds the task twice, while Bukkit throws IllegalStateException.
        Bukkit.getServer().getTasks().add(this);
        return this;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Called by the server on each tick; runs the task when it is due. */
    public void tick(long currentTick) {
        if (!cancelled && currentTick >= nextTick) {
            nextTick = currentTick + period;
            run();
        }
    }
}
