// Stand-in for the Bukkit 1.8.8 API (org.bukkit) of the Minecraft server, which can't be had here: only what is called.
package org.bukkit

import org.bukkit.block.Block
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.entity.Item
import org.bukkit.entity.Player
import org.bukkit.event.entity.ExplosionPrimeEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.PluginManager
import org.bukkit.scheduler.BukkitScheduler
import org.bukkit.util.Vector
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.floor

object Bukkit {
    val loadedWorlds = ArrayList<World>()
    val players = CopyOnWriteArrayList<Player>()
    val commandMap = HashMap<String, Command>()
    private val scheduler = BukkitScheduler()
    private val pluginManager = PluginManager()

    fun getWorlds(): List<World> = loadedWorlds
    fun getOnlinePlayers(): Collection<Player> = players
    fun getScheduler() = scheduler
    fun getPluginManager() = pluginManager
    fun getConsoleSender(): CommandSender = ConsoleCommandSender

    /**
     * This is fixed text, whereas the server's version string names its build.
     */
    @JvmStatic
    fun getVersion() = "stand-in (MC: 1.8.8)"

    fun dispatchCommand(sender: CommandSender, commandLine: String): Boolean {
        val words = commandLine.split(" ")
        val command = commandMap[words[0].lowercase()]
            ?: return false.also { sender.sendMessage("Unknown command. Type \"/help\" for help.") }
        return command.execute(sender, words[0], words.drop(1).toTypedArray())
    }
}

/** Runs a piece of server work; a failure is printed, as a server logs it, and the server goes on. */
internal fun safely(what: String, work: () -> Unit) = try {
    work()
} catch (e: Throwable) {
    println("[server] error in $what: ${e.cause ?: e}")
    e.printStackTrace()
}

enum class ChatColor(private val code: Char) {
    RED('c'), GREEN('a');

    override fun toString() = "§$code"
}

enum class Material {
    AIR, STONE, LOG, TNT, COAL_ORE, IRON_ORE, GOLD_ORE, DIAMOND_ORE, IRON_INGOT, GOLD_INGOT;

    companion object {
        @JvmStatic
        fun getMaterial(name: String): Material? = values().firstOrNull { it.name == name }
    }
}

class Location(var world: World, var x: Double, var y: Double, var z: Double, var yaw: Float = 0F, var pitch: Float = 0F) : Cloneable {
    val blockX get() = floor(x).toInt()
    val blockY get() = floor(y).toInt()
    val blockZ get() = floor(z).toInt()
    val block get() = world.getBlockAt(blockX, blockY, blockZ)

    public override fun clone() = super.clone() as Location
    fun add(x: Double, y: Double, z: Double) = apply { this.x += x; this.y += y; this.z += z }
    fun toVector() = Vector(x, y, z)

    override fun equals(other: Any?) = other is Location && other.world == world &&
            other.x == x && other.y == y && other.z == z && other.yaw == yaw && other.pitch == pitch

    override fun hashCode() = Objects.hash(world, x, y, z, yaw, pitch)
    override fun toString() = "Location{world=${world.name},x=$x,y=$y,z=$z,pitch=$pitch,yaw=$yaw}"
}

/** A world is blocks in memory, AIR unless set. */
class World(val name: String) {
    internal val blocks = ConcurrentHashMap<List<Int>, Material>()

    fun getBlockAt(x: Int, y: Int, z: Int) = Block(this, x, y, z)

    fun dropItem(location: Location, item: ItemStack) = Item(location.clone()).also {
        println("[world] dropped $item at $location")
    }

    /**
     * The item is dropped at the exact spot, where Bukkit's dropItemNaturally adds a small random
     * offset; the returned Item is not kept in the world either.
     */
    fun dropItemNaturally(location: Location, item: ItemStack) = dropItem(location, item)

    /** Primed TNT primes 80 ticks after it appears: ExplosionPrimeEvent with radius 4, then it is gone. */
    fun spawnEntity(location: Location, type: EntityType): Entity = Entity(location.clone(), type).also {
        println("[world] spawned $type #${it.entityId} at $location")
        // Unlike the server, the TNT is only removed after the event: nothing explodes and no
        // block breaks even when the event is not cancelled.
        if (type == EntityType.PRIMED_TNT) Bukkit.getScheduler().schedule(80) {
            val event = ExplosionPrimeEvent(it, 4F)
            Bukkit.getPluginManager().callEvent(event)
            println("[world] TNT #${it.entityId} primed: cancelled=${event.isCancelled}, radius=${event.radius}; removed")
        }
    }
}
