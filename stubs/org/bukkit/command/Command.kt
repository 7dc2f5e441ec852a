// Stand-in for Bukkit's command types: senders, the console sender and a command in the command map.
package org.bukkit.command

interface CommandSender {
    val name: String
    fun sendMessage(message: String)
}

object ConsoleCommandSender : CommandSender {
    override val name = "CONSOLE"
    override fun sendMessage(message: String) = println("[console] $message")
}

abstract class Command(val name: String) {
    abstract fun execute(sender: CommandSender, commandLabel: String, args: Array<String>): Boolean
    abstract fun tabComplete(sender: CommandSender, alias: String, args: Array<String>): List<String>
}
