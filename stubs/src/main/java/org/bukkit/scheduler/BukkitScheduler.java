// Stand-in for the Paper server API: repeating tasks run on server ticks that the console or a test advances.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int nextId = 1;
    private long currentTick;

    /** The task first runs after the delay, then every period, both in ticks. */
    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.put(nextId, new Task(task, currentTick + Math.max(1L, delay), Math.max(1L, period)));
        return nextId++;
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks.values())) {
            if (tasks.containsValue(task) && currentTick >= task.firstTick()
                    && (currentTick - task.firstTick()) % task.period() == 0) {
                task.runnable().run();
            }
        }
    }

    private record Task(Runnable runnable, long firstTick, long period) {
    }
}
