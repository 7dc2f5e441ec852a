/*
 * Global registry from entity ID to packet entity; registering an ID again replaces the earlier
 * entry, and unknown IDs return null.
 */
package cc.torrevan.blastingcrisis.misc

import cc.torrevan.blastingcrisis.packet.BEntity

object PacketEntityManager{
    private val entities = HashMap<Int, BEntity>()

    fun getEntity(id: Int): BEntity?{
        return entities[id]
    }

    fun register(id: Int, entity: BEntity){
        entities[id] = entity
    }
}
