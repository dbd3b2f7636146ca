package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Stand-in for the scheduler: tasks run on {@link #tick()}; "asynchronous" ones run on the next tick too. */
public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTask(Plugin plugin, Runnable task) {
        runTaskTimer(plugin, task, 1, 0);
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        runTaskTimer(plugin, task, 1, 0);
    }

    /**
     * Returns no task handle, so a task cannot be cancelled, whereas Bukkit returns a BukkitTask.
     */
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, period, new long[] {currentTick + Math.max(1, delay)}));
    }

    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.next()[0] <= currentTick) {
                if (task.period() > 0) {
                    task.next()[0] += task.period();
                } else {
                    tasks.remove(task);
                }
                task.runnable().run();
            }
        }
    }

    private record Task(Runnable runnable, long period, long[] next) {
    }
}
