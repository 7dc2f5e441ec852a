// Replacement for TabooLib's Bukkit helpers.
package cc.torrevan.blastingcrisis.taboolib.platform.util

import cc.torrevan.blastingcrisis.taboolib.common.platform.function.adaptCommandSender
import cc.torrevan.blastingcrisis.taboolib.common.platform.function.console
import cc.torrevan.blastingcrisis.taboolib.module.lang.asLangText
import cc.torrevan.blastingcrisis.taboolib.module.lang.sendLang
import cc.torrevan.blastingcrisis.taboolib.module.nms.sendPacket
import net.minecraft.server.v1_8_R3.PacketPlayOutChat
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * The real 1.8.8 PacketPlayOutChat takes a chat component and a byte; this one holds the plain
 * text string.
 */
fun Player.sendActionBar(message: String) = sendPacket(PacketPlayOutChat(message, 2))

/** To every online player and the console. */
fun broadcast(message: Any) {
    Bukkit.getOnlinePlayers().forEach { it.sendMessage(message.toString()) }
    console().sendMessage(message.toString())
}

fun CommandSender.sendLang(node: String, vararg args: Any) = adaptCommandSender(this).sendLang(node, *args)

fun CommandSender.asLangText(node: String, vararg args: Any) = adaptCommandSender(this).asLangText(node, *args)

fun Material.buildItem() = ItemStack(this)
