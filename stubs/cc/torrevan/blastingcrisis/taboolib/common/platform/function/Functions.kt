// Replacement for TabooLib's platform functions: tasks, sender adapters, the console and the data folder.
package cc.torrevan.blastingcrisis.taboolib.common.platform.function

import cc.torrevan.blastingcrisis.taboolib.common.platform.ProxyCommandSender
import cc.torrevan.blastingcrisis.taboolib.common.platform.ProxyPlayer
import cc.torrevan.blastingcrisis.taboolib.platform.BukkitPlugin
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import java.io.File

/** Runs on the server's main thread, `delay` ticks from now (the next tick at least). */
fun submit(delay: Long = 0, executor: () -> Unit) =
    Bukkit.getScheduler().runTaskLater(BukkitPlugin.getInstance(), executor, delay)

fun adaptCommandSender(any: Any) = if (any is Player) ProxyPlayer(any) else ProxyCommandSender(any as CommandSender)

fun console() = adaptCommandSender(Bukkit.getConsoleSender())

val dataFolder: File get() = BukkitPlugin.getInstance().dataFolder
