/*
 * Debug hooks for a player named DebugPlayer. Outgoing entity spawn and destroy packets are
 * printed, and their entity fields are broadcast. On respawn, when auto-respawn is on, the debug
 * villager is hidden and shown again to that player.
 */
package cc.torrevan.blastingcrisis.debug

import cc.torrevan.blastingcrisis.command.DebugCommand
import cc.torrevan.blastingcrisis.taboolib.common.platform.event.SubscribeEvent
import cc.torrevan.blastingcrisis.taboolib.common.platform.function.submit
import cc.torrevan.blastingcrisis.taboolib.library.reflex.Reflex.Companion.getProperty
import cc.torrevan.blastingcrisis.taboolib.module.nms.PacketSendEvent
import cc.torrevan.blastingcrisis.taboolib.platform.BukkitPlugin
import cc.torrevan.blastingcrisis.taboolib.platform.util.broadcast
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy
import net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntityLiving
import org.bukkit.Bukkit
import org.bukkit.event.player.PlayerRespawnEvent

object DListener {


    @SubscribeEvent
    fun onPacket(it: PacketSendEvent) {
        // Packet events can arrive off the main thread, so the Bukkit work is moved onto a
        // main-thread task.
        Bukkit.getScheduler().runTask(BukkitPlugin.getInstance()) {
            if (it.player.name != "DebugPlayer") {
                return@runTask
            }
            val packetNames = listOf(
                "PacketPlayOutSpawnEntityLiving",
                "PacketPlayOutEntityDestroy"
            )
            if (it.packet.name in packetNames) {
                println(it.packet.name)
            }
            if (it.packet.source is PacketPlayOutSpawnEntityLiving) {
                // Reads fields a and b of the NMS 1.8 packet by reflection. The !! throws if
                // either lookup returns null.
                val entityId = it.packet.source.getProperty<Any>("a")!!
                broadcast(entityId)
                val entityType = it.packet.source.getProperty<Any>("b")!!
                broadcast(entityType)
            }
            if (it.packet.source is PacketPlayOutEntityDestroy) {
                // contentToString turns the destroyed ids into text such as [12, 13].
                val ids = it.packet.source.getProperty<IntArray>("a")!!.contentToString()
                broadcast(ids)
            }
        }
    }

    // debug use

    @SubscribeEvent
    fun debugRespawn(respawnEvent: PlayerRespawnEvent) {
        if (DebugCommand.autoRespawn) {
            // Bukkit fires the respawn event before the player is back in the world, so the
            // villager is re-shown one tick later.
            submit(delay = 1) {
                DebugCommand.villager.removeViewer(respawnEvent.player)
                broadcast("Respawning")
                DebugCommand.villager.addViewer(respawnEvent.player)
            }
        }
    }

}
