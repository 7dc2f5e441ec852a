// Replacement for TabooLib's nms module: packets through the player's connection, packet events, the sidebar.
package cc.torrevan.blastingcrisis.taboolib.module.nms

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.EventPriority
import org.bukkit.event.player.PlayerJoinEvent

class Packet(val source: Any) {
    val name: String get() = source.javaClass.simpleName
}

abstract class PacketEvent(val player: Player, val packet: Packet) : Event(), Cancellable {
    override var isCancelled = false
}

class PacketSendEvent(player: Player, packet: Packet) : PacketEvent(player, packet)

class PacketReceiveEvent(player: Player, packet: Packet) : PacketEvent(player, packet)

fun Player.sendPacket(packet: Any) = playerConnection.sendPacket(packet)

fun Player.sendPacketBlocking(packet: Any) = sendPacket(packet)

fun Player.sendScoreboard(vararg content: String) = println("[$name] sidebar: ${content.joinToString(" | ")}")

/** Hooks every joining player's connection, so each packet either way is called as an event first. */
internal fun hookPackets() = Bukkit.getPluginManager().registerEvent(PlayerJoinEvent::class.java, EventPriority.LOWEST, false) {
    val player = (it as PlayerJoinEvent).player
    player.playerConnection.handlers += { packet, outgoing ->
        val event = if (outgoing) PacketSendEvent(player, Packet(packet)) else PacketReceiveEvent(player, Packet(packet))
        Bukkit.getPluginManager().callEvent(event)
        !event.isCancelled
    }
}
