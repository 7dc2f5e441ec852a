// Stand-in for Bukkit's entity events.
package org.bukkit.event.entity

import org.bukkit.entity.Entity
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

/**
 * Damage here, like foodLevel below, is read-only, whereas Bukkit lets handlers change both with
 * setDamage and setFoodLevel.
 */
class EntityDamageEvent(val entity: Entity, val damage: Double) : Event(), Cancellable {
    override var isCancelled = false
}

class FoodLevelChangeEvent(val entity: Entity, val foodLevel: Int) : Event(), Cancellable {
    override var isCancelled = false
}

class ExplosionPrimeEvent(val entity: Entity, var radius: Float) : Event(), Cancellable {
    val entityType get() = entity.type
    override var isCancelled = false
}
