// Replacement for TabooLib's lang module: every sender reads lang/zh_CN.yml from the data folder.
package cc.torrevan.blastingcrisis.taboolib.module.lang

import cc.torrevan.blastingcrisis.taboolib.common.platform.ProxyCommandSender
import cc.torrevan.blastingcrisis.taboolib.common.platform.function.dataFolder
import cc.torrevan.blastingcrisis.taboolib.module.configuration.Configuration
import java.io.File

class LanguageFile(val nodes: Map<String, String>)

private val zhCN by lazy {
    val config = Configuration.loadFromFile(File(dataFolder, "lang/zh_CN.yml"))
    LanguageFile(config.getKeys(false).associateWith { config.get(it).toString() })
}

fun getLocaleFile(sender: ProxyCommandSender): LanguageFile? = zhCN

/** The text of `node` with {0}, {1}, … filled from args; a missing node gives {node}. */
fun ProxyCommandSender.asLangText(node: String, vararg args: Any): String =
    args.foldIndexed(getLocaleFile(this)?.nodes?.get(node) ?: "{$node}") { i, text, arg -> text.replace("{$i}", arg.toString()) }

fun ProxyCommandSender.sendLang(node: String, vararg args: Any) = sendMessage(asLangText(node, *args))
