// Stand-in for CraftBukkit 1.8.8's server internals (net.minecraft.server.v1_8_R3): the classes and fields that are called.
package net.minecraft.server.v1_8_R3

import gnu.trove.map.TIntObjectMap
import org.bukkit.entity.Player
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock

/** Entity metadata by index. The plug-in allocates it without a constructor and sets b, dataValues, d and f itself. */
class DataWatcher {
    private var b = true
    private var dataValues: TIntObjectMap<WatchableObject>? = null
    private var d: Map<Int, WatchableObject>? = null
    private var f: ReentrantReadWriteLock? = null

    fun a(index: Int, value: Any) {
        dataValues!!.put(index, WatchableObject(index, value))
    }

    fun getByte(index: Int) = j(index)!!.b as Byte
    private fun j(index: Int): WatchableObject? = dataValues!!.get(index)

    /** A copy of every value, in index order. */
    fun c() = d!!.values.sortedBy { it.index }.map { WatchableObject(it.index, it.b) }
    override fun toString() = c().toString()

    class WatchableObject(internal val index: Int, internal var b: Any) {
        fun a(value: Any) {
            b = value
        }

        override fun toString() = "$index=$b"
    }
}

object MathHelper {
    fun floor(value: Double) = kotlin.math.floor(value).toInt()
}

class Vec3D(val a: Double, val b: Double, val c: Double)

class PacketPlayOutSpawnEntityLiving {
    private var a: Any? = null; private var b: Any? = null; private var c: Any? = null; private var d: Any? = null
    private var e: Any? = null; private var f: Any? = null; private var g: Any? = null; private var h: Any? = null
    private var i: Any? = null; private var j: Any? = null; private var k: Any? = null; private var l: Any? = null
}

class PacketPlayOutSpawnEntity {
    private var a: Any? = null; private var b: Any? = null; private var c: Any? = null; private var d: Any? = null
    private var e: Any? = null; private var f: Any? = null; private var g: Any? = null; private var h: Any? = null
    private var i: Any? = null; private var j: Any? = null; private var k: Any? = null
}

class PacketPlayOutEntityDestroy(vararg ids: Int) {
    private val a = ids
}

class PacketPlayOutEntityMetadata(id: Int, watcher: DataWatcher, all: Boolean) {
    private val a = id
    private val b = watcher.c()
}

class PacketPlayOutEntityStatus {
    private var a: Any? = null
    private var b: Any? = null
}

class PacketPlayOutChat(private val a: String, private val b: Byte)

class PacketPlayInUseEntity(private val a: Int, private val action: EnumEntityUseAction, private val c: Vec3D?) {
    fun a() = action
    fun b() = c

    enum class EnumEntityUseAction { INTERACT, ATTACK, INTERACT_AT }
}

/** A player's network connection: every packet, either way, passes its handlers; a handler answering false cancels it. */
class PlayerConnection(private val player: Player) {
    val handlers = CopyOnWriteArrayList<(packet: Any, outgoing: Boolean) -> Boolean>()

    fun sendPacket(packet: Any) {
        if (handlers.all { it(packet, true) }) println("[${player.name}] packet ${describe(packet)}")
    }

    /** Whether a packet from the client goes on to the server. */
    fun receive(packet: Any) = handlers.all { it(packet, false) }

    private fun describe(packet: Any) = packet.javaClass.simpleName + packet.javaClass.declaredFields.joinToString("") {
        it.isAccessible = true
        " ${it.name}=" + it.get(packet).let { value -> if (value is IntArray) value.contentToString() else value }
    }
}
