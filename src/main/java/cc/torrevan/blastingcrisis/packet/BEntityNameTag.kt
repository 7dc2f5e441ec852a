/*
 * Client-only entity that shows a per-viewer text label. The name lambda maps each viewer to their
 * own string, and each assignment pushes it into watcher slot 2 via updateData. spawnForPlayer
 * fills the spawn packet by reflection, then sends that viewer's label as metadata.
 */
package cc.torrevan.blastingcrisis.packet

import cc.torrevan.blastingcrisis.taboolib.library.reflex.Reflex
import cc.torrevan.blastingcrisis.taboolib.module.nms.sendPacket

import net.minecraft.server.v1_8_R3.DataWatcher
import net.minecraft.server.v1_8_R3.MathHelper
import net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntity

import org.bukkit.Location
import org.bukkit.entity.Player

class BEntityNameTag(loc: Location) : BEntity(loc, 78) {
    var name: (Player) -> String = { "" }
        set(value) {
            field = value

            updateData {
                getWatchableObject(2).a(value(it))
            }
        }

    override fun DataWatcher.initEntity() {
        // The 0x20 bit is OR-ed into the existing byte, so bits already set in slot 0 are kept.
        getWatchableObject(0).a((getByte(0).toInt() or 0x20).toByte())
        getWatchableObject(2).a("")
        getWatchableObject(3).a(1.toByte())
    }

    override fun spawnForPlayer(player: Player) {
        val packet = PacketPlayOutSpawnEntity()
        packet.run {
            Reflex.setProperty(packet, "a", entityID)
            // Positions go out as fixed point, 32 units per block, floored: x = 10.5 gives 336, x
            // = -0.1 gives -4.
            Reflex.setProperty(packet, "b", MathHelper.floor(loc.x * 32.0))
            Reflex.setProperty(packet, "c", MathHelper.floor(loc.y * 32.0))
            Reflex.setProperty(packet, "d", MathHelper.floor(loc.z * 32.0))
            Reflex.setProperty(packet, "e", 0)
            Reflex.setProperty(packet, "f", 0)
            Reflex.setProperty(packet, "g", 0)
            Reflex.setProperty(packet, "h", 0)
            Reflex.setProperty(packet, "i", 0)
            Reflex.setProperty(packet, "j", entityType)
            Reflex.setProperty(packet, "k", 0)
        }

        player.sendPacket(packet)
        // The spawn packet carries no metadata, so flags and this viewer's name follow it.
        updateData(listOf(player)) { getWatchableObject(2).a(name(it)) }
    }
}
