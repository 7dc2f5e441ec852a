// Stand-in for Bukkit's event base types.
package org.bukkit.event

abstract class Event

interface Cancellable {
    var isCancelled: Boolean
}

enum class EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
