// Replacement for TabooLib's command DSL: a tree of literals and dynamic words, registered with the server and dispatched word by word.
package cc.torrevan.blastingcrisis.taboolib.common.platform.command

import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandSender

class CommandContext<T>(val sender: T, val args: Array<String>)

class CommandComponent {
    private val literals = LinkedHashMap<String, CommandComponent>()
    private var dynamic: CommandComponent? = null

    @PublishedApi
    internal var executor: ((CommandSender, Array<String>, String) -> Unit)? = null

    @PublishedApi
    internal var suggester: ((CommandSender, Array<String>) -> List<String>?)? = null

    fun literal(name: String, literal: CommandComponent.() -> Unit) {
        literals[name] = CommandComponent().apply(literal)
    }

    fun dynamic(dynamic: CommandComponent.() -> Unit) {
        this.dynamic = CommandComponent().apply(dynamic)
    }

    /** Runs only for a sender of type T; `argument` is the word at this node. */
    inline fun <reified T> execute(noinline function: (sender: T, context: CommandContext<T>, argument: String) -> Unit) {
        executor = { sender, args, argument ->
            if (sender is T) function(sender, CommandContext(sender, args), argument)
            else sender.sendMessage("§cThis command is for ${T::class.java.simpleName} only.")
        }
    }

    inline fun <reified T> suggestion(noinline function: (sender: T, context: CommandContext<T>) -> List<String>?) {
        suggester = { sender, args -> if (sender is T) function(sender, CommandContext(sender, args)) else null }
    }

    internal fun child(word: String) = literals[word] ?: dynamic

    internal fun complete(sender: CommandSender, args: Array<String>) = literals.keys + (dynamic?.suggester?.invoke(sender, args) ?: emptyList())
}

/**
 * Only a name is taken here. TabooLib's command also takes aliases, description, usage and
 * permission, while this stub registers no alias and checks no permission.
 */
fun command(name: String, commandBuilder: CommandComponent.() -> Unit) {
    val root = CommandComponent().apply(commandBuilder)
    Bukkit.commandMap[name] = object : Command(name) {
        override fun execute(sender: CommandSender, commandLabel: String, args: Array<String>): Boolean {
            var node = root
            args.forEach { word ->
                node = node.child(word) ?: return false.also { sender.sendMessage("§cUnknown argument: $word") }
            }
            val executor = node.executor ?: return false.also { sender.sendMessage("§cIncomplete command: /$commandLabel ${args.joinToString(" ")}") }
            executor(sender, args, args.lastOrNull() ?: "")
            return true
        }

        override fun tabComplete(sender: CommandSender, alias: String, args: Array<String>): List<String> {
            var node = root
            args.dropLast(1).forEach { word -> node = node.child(word) ?: return emptyList() }
            return node.complete(sender, args).filter { it.startsWith(args.last(), ignoreCase = true) }
        }
    }
}
