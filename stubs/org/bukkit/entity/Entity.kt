// Stand-in for Bukkit's entities (Entity, Player, Item, EntityType); a player prints what it receives.
package org.bukkit.entity

import net.minecraft.server.v1_8_R3.PlayerConnection
import org.bukkit.Location
import org.bukkit.command.CommandSender
import org.bukkit.util.Vector
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

enum class EntityType { PLAYER, DROPPED_ITEM, PRIMED_TNT }

open class Entity(var location: Location, val type: EntityType) {
    val entityId = ids.incrementAndGet()

    open fun teleport(location: Location): Boolean {
        this.location = location.clone()
        return true
    }

    private companion object {
        val ids = AtomicInteger()
    }
}

class Item(location: Location) : Entity(location, EntityType.DROPPED_ITEM) {
    var velocity = Vector(0.0, 0.0, 0.0)
}

class Player(override val name: String, location: Location) : Entity(location, EntityType.PLAYER), CommandSender {
    /**
     * The bare name is hashed here; Bukkit's offline-mode id hashes "OfflinePlayer:" plus the
     * name, and online mode uses the account id, so the values differ.
     */
    val uniqueId: UUID = UUID.nameUUIDFromBytes(name.toByteArray())
    val playerConnection = PlayerConnection(this)
    var foodLevel = 20
    var saturation = 5F
    var health = 20.0

    override fun sendMessage(message: String) = println("[$name] chat: $message")
    fun sendTitle(title: String?, subtitle: String?) = println("[$name] title: $title / $subtitle")

    override fun teleport(location: Location) = super.teleport(location).also { println("[$name] teleported to $location") }
    override fun toString() = "CraftPlayer{name=$name}"
}
