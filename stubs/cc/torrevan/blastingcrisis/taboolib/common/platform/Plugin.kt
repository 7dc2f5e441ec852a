// Replacement for TabooLib's platform types: the plug-in object's base and the command sender proxies.
package cc.torrevan.blastingcrisis.taboolib.common.platform

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

abstract class Plugin {
    open fun onEnable() {}
    open fun onDisable() {}
}

open class ProxyCommandSender(val origin: CommandSender) {
    fun sendMessage(message: String) = origin.sendMessage(message)
}

class ProxyPlayer(private val player: Player) : ProxyCommandSender(player) {
    fun sendTitle(title: String?, subtitle: String?, fadein: Int, stay: Int, fadeout: Int) = player.sendTitle(title, subtitle)
}
