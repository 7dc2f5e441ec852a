// Stand-in for the Minecraft server that loads the plug-in: one world, plugin.yml from the classpath, 20 ticks a second,
// and players acted out from lines on standard input (see README.md).
package org.bukkit.craftbukkit

import net.minecraft.server.v1_8_R3.PacketPlayInUseEntity
import net.minecraft.server.v1_8_R3.Vec3D
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.FoodLevelChangeEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.safely
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.system.exitProcess

fun main() {
    val world = World("world").also { Bukkit.loadedWorlds += it }
    val description = Yaml().load<Map<String, Any>>(JavaPlugin::class.java.classLoader.getResourceAsStream("plugin.yml"))
    val name = description["name"] as String
    val plugin = Class.forName(description["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin
    plugin.dataFolder = File("plugins", name).apply { mkdirs() }
    println("[server] Loading $name v${description["version"]}")
    plugin.onLoad()
    println("[server] Enabling $name")
    plugin.onEnable()
    println("[server] Done")

    val lines = LinkedBlockingQueue<String>()
    thread(isDaemon = true) {
        System.`in`.bufferedReader().forEachLine(lines::put)
        lines.put("stop")
    }
    val scheduler = Bukkit.getScheduler()
    var resumeAt = 0L
    while (true) {
        val nextTick = System.nanoTime() + 50_000_000
        scheduler.tick()
        while (scheduler.currentTick >= resumeAt) {
            val line = lines.poll() ?: break
            val words = line.split(" ")
            when (words[0]) {
                "stop" -> {
                    println("[server] Disabling $name")
                    plugin.onDisable()
                    exitProcess(0)
                }
                "wait" -> resumeAt = scheduler.currentTick + words[1].toLong()
                else -> safely(line) { handle(world, line, words) }
            }
        }
        Thread.sleep(maxOf(0, (nextTick - System.nanoTime()) / 1_000_000))
    }
}

private fun handle(world: World, line: String, words: List<String>) {
    val events = Bukkit.getPluginManager()
    fun block(at: Int) = world.getBlockAt(words[at].toInt(), words[at + 1].toInt(), words[at + 2].toInt())
    fun number(at: Int) = words[at].toDouble()
    val player = Bukkit.players.firstOrNull { it.name == words[0] }
    when {
        // Every player joins at x 0, y 72, z 0 in the one world, with no spawn point or saved
        // position read, and a name already online is added a second time instead of replacing the
        // earlier login.
        words[0] == "join" -> Player(words[1], Location(world, 0.0, 72.0, 0.0)).let {
            Bukkit.players += it
            println("[server] ${it.name} joined the game")
            events.callEvent(PlayerJoinEvent(it))
        }
        words[0] == "setblock" -> block(1).type = Material.valueOf(words[4])
        words[0] == "block" -> println("[world] block ${words[1]} ${words[2]} ${words[3]} is ${block(1).type}")
        player == null -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line.removePrefix("/"))
        words[1].startsWith("/") -> Bukkit.dispatchCommand(player, line.substringAfter("/"))
        words[1] == "tab" -> {
            val args = line.substringAfter("/").split(" ")
            val completions = Bukkit.commandMap[args[0]]?.tabComplete(player, args[0], args.drop(1).toTypedArray())
            println("[${player.name}] tab: $completions")
        }
        words[1] == "move" -> {
            val from = player.location
            val event = PlayerMoveEvent(player, from, Location(world, number(2), number(3), number(4)))
            events.callEvent(event)
            // A cancelled move leaves the player where they were, while Bukkit's server sends them
            // back to from; a handler that teleported the player keeps that place.
            if (!event.isCancelled && player.location === from) player.location = event.to
        }
        words[1] == "place" -> {
            val block = block(3)
            val before = block.type
            block.type = Material.valueOf(words[2])
            val event = BlockPlaceEvent(block, player)
            events.callEvent(event)
            if (event.isCancelled) block.type = before
            println("[${player.name}] place ${words[2]} cancelled=${event.isCancelled}, block now ${block.type}")
        }
        words[1] == "break" -> {
            val event = BlockBreakEvent(block(2), player)
            events.callEvent(event)
            // Only the block is cleared; the real server would also drop the block's items.
            if (!event.isCancelled) event.block.type = Material.AIR
            println("[${player.name}] break cancelled=${event.isCancelled}, block now ${event.block.type}")
        }
        words[1] == "interact" -> events.callEvent(PlayerInteractEvent(player, block(2)))
        words[1] == "use" -> {
            val vector = if (words.size > 6) Vec3D(number(4), number(5), number(6)) else null
            val packet = PacketPlayInUseEntity(words[2].toInt(), PacketPlayInUseEntity.EnumEntityUseAction.valueOf(words[3]), vector)
            if (player.playerConnection.receive(packet)) println("[server] ${player.name} used entity ${words[2]}: no such entity")
        }
        words[1] == "damage" -> {
            val event = EntityDamageEvent(player, number(2))
            events.callEvent(event)
            // Health is not clamped, so it can fall below zero with no death, unlike Bukkit.
            if (!event.isCancelled) player.health -= event.damage
            println("[${player.name}] damage cancelled=${event.isCancelled}, health ${player.health}")
        }
        words[1] == "hunger" -> {
            val event = FoodLevelChangeEvent(player, words[2].toInt())
            events.callEvent(event)
            if (!event.isCancelled) player.foodLevel = event.foodLevel
            println("[${player.name}] hunger cancelled=${event.isCancelled}, food ${player.foodLevel}, saturation ${player.saturation}")
        }
        words[1] == "respawn" -> {
            val event = PlayerRespawnEvent(player, Location(world, 0.0, 72.0, 0.0))
            events.callEvent(event)
            player.teleport(event.respawnLocation)
        }
        words[1] == "quit" -> {
            events.callEvent(PlayerQuitEvent(player))
            Bukkit.players -= player
            println("[server] ${player.name} left the game")
        }
        else -> println("[server] unknown line: $line")
    }
}
