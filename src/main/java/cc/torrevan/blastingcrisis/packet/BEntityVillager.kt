/*
 * Packet-only villager paired with a name-tag entity at the same location. Its name property reads
 * and writes the tag's name. Adding, spawning or removing a viewer runs the villager's own
 * handling first, then the same call on the tag, so both appear and disappear together. Instances
 * come only from create, which registers them by entity ID.
 */
package cc.torrevan.blastingcrisis.packet

import cc.torrevan.blastingcrisis.misc.PacketEntityManager
import cc.torrevan.blastingcrisis.misc.debug

import net.minecraft.server.v1_8_R3.DataWatcher

import org.bukkit.Location
import org.bukkit.entity.Player

class BEntityVillager private constructor(loc: Location) : BEntity(loc, 120) {
    private val nameTag = BEntityNameTag(loc)
    var name: (Player) -> String
        get() = nameTag.name
        set(value) {
            nameTag.name = value
        }

    override fun addViewer(viewer: Player) {
        super.addViewer(viewer)

        nameTag.addViewer(viewer)
    }

    override fun spawnForPlayer(player: Player) {
        super.spawnForPlayer(player)
        nameTag.spawnForPlayer(player)
    }

    override fun removeViewer(viewer: Player) {
        super.removeViewer(viewer)
        nameTag.removeViewer(viewer)
    }

    // default metadata values, keyed by watcher index
    override fun DataWatcher.initEntity() {
        a(6, 1f)
        a(7, 0)
        a(8, 0.toByte())
        a(9, 0.toByte())

        a(12, 1.toByte())

        a(15, 0.toByte())

        a(16, 0)
    }

    companion object {
        fun create(loc: Location): BEntityVillager {
            val entity = BEntityVillager(loc)
            // Registered by entityID before it is returned, so the manager can find it from its
            // first use.
            PacketEntityManager.register(entity.entityID, entity)

            // The handler only logs the interaction type and, when present, its vector.
            entity.handleInteract {
                debug("Interacting with entity: ${entity.entityID}")
                debug("type: ${it.type}")
                it.vector?.let { vec ->
                    debug("vector: $vec")
                }
            }

            return entity
        }
    }
}
