/*
 * Base for client-side living entities that exist only as packets sent to chosen players.
 * Construction builds a metadata watcher by reflection, seeds shared values, then lets the
 * subclass add its own through initEntity, and draws a process-wide unique entity ID. addViewer
 * records a player and sends the spawn packet, while removeViewer sends a destroy packet. update,
 * updateData and the animation methods send only to the viewers list. Interaction events reach the
 * entity through onInteract, which passes them to the handlers added with handleInteract.
 */
package cc.torrevan.blastingcrisis.packet

import cc.torrevan.blastingcrisis.listener.BEntityInteract
import cc.torrevan.blastingcrisis.misc.debug
import cc.torrevan.blastingcrisis.taboolib.common.util.random
import cc.torrevan.blastingcrisis.taboolib.library.reflex.Reflex.Companion.getProperty
import cc.torrevan.blastingcrisis.taboolib.library.reflex.Reflex.Companion.setProperty
import cc.torrevan.blastingcrisis.taboolib.library.reflex.Reflex.Companion.unsafeInstance
import cc.torrevan.blastingcrisis.taboolib.module.nms.sendPacket
import cc.torrevan.blastingcrisis.taboolib.module.nms.sendPacketBlocking

import gnu.trove.TDecorators
import gnu.trove.map.TIntObjectMap
import gnu.trove.map.hash.TIntObjectHashMap

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantReadWriteLock

import net.minecraft.server.v1_8_R3.DataWatcher
import net.minecraft.server.v1_8_R3.MathHelper
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityMetadata
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityStatus
import net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntityLiving

import org.bukkit.Location
import org.bukkit.entity.Player

abstract class BEntity(var loc: Location, val entityType: Int){
    companion object{
        /**
         * Shared by every subclass; addAndGet makes each call return a value one higher than the
         * last, even across threads.
         */
        private val incrementEntityID =AtomicInteger(197827 + random(0, 549))
        fun getEID(): Int{
            return incrementEntityID.addAndGet(1)
        }
    }

    private val dataWatcher = DataWatcher::class.java.unsafeInstance() as DataWatcher
    init {
        // Allocated without a constructor, so the watcher's internal fields are set up by hand
        dataWatcher.setProperty("b", true)
        dataWatcher.setProperty("dataValues", TIntObjectHashMap<Any>(10, 0.5f, -1))
        // The decorator wraps the same map just stored, so both fields see the same entries.
        dataWatcher.setProperty("d", TDecorators.wrap(dataWatcher.getProperty<TIntObjectMap<Any>>("dataValues")!!))
        dataWatcher.setProperty("f", ReentrantReadWriteLock())
    }

    /**
     * Kotlin runs these blocks inside the superclass constructor, before a subclass's own
     * properties are set, so initEntity overrides must not read them. Indexes 0 to 4 are filled
     * first, and the subclass adds its own values after them.
     */
    init{
        dataWatcher.a(0, 0.toByte())
        dataWatcher.a(1, 300.toShort())
        dataWatcher.a(2, "")
        dataWatcher.a(3, 0.toByte())
        dataWatcher.a(4, 0.toByte())
        dataWatcher.initEntity()
    }

    val entityID = getEID()

    /**
     * Players that currently have the entity spawned. addViewer does not check for duplicates, so
     * adding one player twice lists and spawns them twice.
     */
    val viewers = ArrayList<Player>()

    abstract fun DataWatcher.initEntity()

    open fun spawnForPlayer(player: Player){
        val packet = PacketPlayOutSpawnEntityLiving()
        packet.setProperty("a", entityID)
        packet.setProperty("b", entityType)
        // Positions go out as fixed-point values scaled by 32 and floored, e.g. x = 10.5 gives
        // 336.
        packet.setProperty("c", MathHelper.floor(loc.x * 32.0))
        packet.setProperty("d", MathHelper.floor(loc.y * 32.0))
        packet.setProperty("e", MathHelper.floor(loc.z * 32.0))
        packet.setProperty("f", 0.toShort())
        packet.setProperty("g", 0.toShort())
        packet.setProperty("h", 0.toShort())
        // Angles map 360 degrees onto 256 steps: yaw 90 gives 64, and yaw 270 gives 192, which
        // toByte wraps to -64.
        packet.setProperty("i", ((loc.yaw * 256F) / 360F).toInt().toByte())
        packet.setProperty("j", ((loc.pitch * 256F) / 360F).toInt().toByte())
        packet.setProperty("k", ((loc.yaw * 256F) / 360F).toInt().toByte())
        // The watcher's values at this moment are sent along with the spawn.
        packet.setProperty("l", dataWatcher)
        player.sendPacketBlocking(packet)
    }

    open fun addViewer(viewer: Player){
        viewers.add(viewer)
        spawnForPlayer(viewer)
    }

    open fun removeViewer(viewer: Player){
        viewer.sendPacketBlocking(PacketPlayOutEntityDestroy(entityID))
        viewers.remove(viewer)
    }

    fun respawnForPlayer(player: Player){
        debug(viewers.toString())
        // Only players already viewing are respawned. This destroy-and-spawn cycle is how a
        // changed loc reaches them, since no other method here sends the position.
        if (!viewers.contains(player)) return
        debug("Respawning?")
        removeViewer(player)
        addViewer(player)
    }

    fun destroy(){
        // Iterates a copy because removeViewer removes from viewers, and changing a list while
        // iterating it throws ConcurrentModificationException.
        ArrayList(viewers).forEach { removeViewer(it) }
    }

    fun update(){
        viewers.forEach { updateFor(it) }
    }

    fun updateFor(player: Player){
        player.sendPacket(PacketPlayOutEntityMetadata(entityID, dataWatcher, true))
    }

    /**
     * By default it targets the live viewers list as it is when called.
     */
    fun updateData(players: List<Player> = viewers, toDo: DataWatcher.(Player) -> Unit){
        // The callback runs once per player on the one shared watcher, so a change made for one
        // player is also sent to every player updated after it.
        players.forEach { toDo(dataWatcher, it); updateFor(it) }
    }

    /**
     * One packet object is built and sent to each current viewer; players added later do not
     * receive it.
     */
    fun hurtAnimate(){
        val status = PacketPlayOutEntityStatus()
        status.setProperty("a", entityID)
        status.setProperty("b", 2.toByte())
        viewers.forEach { it.sendPacket(status) }
    }

    fun dieAnimate(){
        val status = PacketPlayOutEntityStatus()
        status.setProperty("a", entityID)
        status.setProperty("b", 3.toByte())
        viewers.forEach { it.sendPacket(status) }
    }

    /**
     * Handlers stay for the entity's lifetime with no way to remove them, and onInteract calls
     * them in the order they were added.
     */
    val interactHandlers = ArrayList<(BEntityInteract) -> Unit>()

    fun handleInteract(handler: (BEntityInteract) -> Unit){
        interactHandlers += handler
    }

    fun onInteract(interact: BEntityInteract){
        interactHandlers.forEach { it(interact) }
    }

}
