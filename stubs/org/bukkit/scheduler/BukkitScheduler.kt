// Stand-in for Bukkit's scheduler: tasks run on the server's main thread at the tick they are due.
package org.bukkit.scheduler

import org.bukkit.plugin.Plugin
import org.bukkit.safely

class BukkitScheduler {
    @Volatile
    var currentTick = 0L
        private set
    private val tasks = ArrayList<Pair<Long, Runnable>>()

    fun runTask(plugin: Plugin, task: Runnable) = schedule(0, task)
    fun runTaskLater(plugin: Plugin, task: Runnable, delay: Long) = schedule(delay, task)

    internal fun schedule(delay: Long, task: Runnable) = synchronized(tasks) {
        tasks += currentTick + maxOf(delay, 1) to task
    }

    internal fun tick() {
        currentTick++
        val due = synchronized(tasks) { tasks.filter { it.first <= currentTick }.also { tasks.removeAll(it) } }
        due.forEach { safely("task") { it.second.run() } }
    }
}
