/*
 * Intercepts incoming entity-use packets and forwards clicks on entities tracked by
 * PacketEntityManager as BEntityInteract values. Packets for untracked ids pass through untouched.
 * Handled packets are cancelled, so the server never processes them.
 */
package cc.torrevan.blastingcrisis.listener

import cc.torrevan.blastingcrisis.misc.PacketEntityManager
import cc.torrevan.blastingcrisis.taboolib.common.platform.event.SubscribeEvent
import cc.torrevan.blastingcrisis.taboolib.library.reflex.Reflex
import cc.torrevan.blastingcrisis.taboolib.module.nms.PacketReceiveEvent
import net.minecraft.server.v1_8_R3.PacketPlayInUseEntity
import org.bukkit.util.Vector

@Suppress("UNUSED")
object PacketEntityListener {
    @SubscribeEvent
    fun onClick(e: PacketReceiveEvent) {
        if (e.packet.name != "PacketPlayInUseEntity") return
        val packet = e.packet.source as PacketPlayInUseEntity
        // The entity id is read reflectively from the packet's field a.
        val id = (Reflex.getProperty<Any>(packet, "a")!! as Number).toInt()
        val entity = PacketEntityManager.getEntity(id) ?: return
        // The click position may be null. When present, it is copied into a Bukkit Vector.
        val vec3D = packet.b()
        entity.onInteract(BEntityInteract(
            map(packet.a()),
            vec3D?.let {
                Vector(it.a,it.b,it.c)
            }
        ))
        e.isCancelled = true
    }

    /**
     * Converts by ordinal, so EntityUseAction must list its constants in the same order as the
     * packet's enum.
     */
    private fun map(action: PacketPlayInUseEntity.EnumEntityUseAction): EntityUseAction =
        EntityUseAction.values()[action.ordinal]

    enum class EntityUseAction {
        INTERACT, ATTACK, INTERACT_AT
    }

}
