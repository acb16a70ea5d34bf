// Stand-in for the Paper API's BukkitScheduler; the server ticks it.
package org.bukkit.scheduler;

import java.util.*;

import org.bukkit.plugin.*;

public final class BukkitScheduler {
    private record Task(long due, Runnable run) {}

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    /**
     * Returns no task handle; Bukkit returns a BukkitTask.
     */
    public void runTaskLater(Plugin plugin, Runnable task, long delay) { tasks.add(new Task(tick + delay, task)); }

    public void tick() {
        tick++;
        List<Task> due = new ArrayList<>();
        tasks.removeIf(task -> task.due() <= tick && due.add(task));
        due.forEach(task -> task.run().run());
    }
}
