// Stand-in for Bukkit's Plugin and PluginManager: handlers run by priority, LOWEST to MONITOR.
package org.bukkit.plugin

import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.EventPriority
import org.bukkit.safely
import java.util.concurrent.CopyOnWriteArrayList

interface Plugin

class PluginManager {
    private class Handler(val type: Class<*>, val priority: EventPriority, val ignoreCancelled: Boolean, val run: (Event) -> Unit)

    private val handlers = CopyOnWriteArrayList<Handler>()

    /**
     * Unlike Bukkit's registerEvent, this takes no Listener or Plugin, so handlers can't be
     * unregistered along with their plug-in.
     */
    fun registerEvent(type: Class<*>, priority: EventPriority, ignoreCancelled: Boolean, run: (Event) -> Unit) {
        handlers += Handler(type, priority, ignoreCancelled, run)
    }

    fun callEvent(event: Event) = handlers.filter { it.type.isInstance(event) }.sortedBy { it.priority }.forEach {
        if (!it.ignoreCancelled || (event as? Cancellable)?.isCancelled != true) safely(event.javaClass.simpleName) { it.run(event) }
    }
}
