// Replacement for TabooLib's Bukkit bootstrap, the main class in plugin.yml: it finds the plug-in's classes and Plugin object,
// injects @Config fields, registers @SubscribeEvent methods, hooks packets and runs the plug-in's onEnable and onDisable.
package cc.torrevan.blastingcrisis.taboolib.platform

import cc.torrevan.blastingcrisis.taboolib.common.platform.Plugin
import cc.torrevan.blastingcrisis.taboolib.common.platform.event.SubscribeEvent
import cc.torrevan.blastingcrisis.taboolib.module.configuration.Config
import cc.torrevan.blastingcrisis.taboolib.module.configuration.Configuration
import cc.torrevan.blastingcrisis.taboolib.module.nms.hookPackets
import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin
import java.io.File
import java.util.jar.JarFile

class BukkitPlugin : JavaPlugin() {
    /** The plug-in's own classes, TabooLib's left out, as found in its jar or class folder. */
    private val classes by lazy {
        val root = File(javaClass.protectionDomain.codeSource.location.toURI())
        val paths = if (root.isDirectory) root.walk().map { it.relativeTo(root).invariantSeparatorsPath }.toList()
        else JarFile(root).use { jar -> jar.entries().toList().map { it.name } }
        paths.filter { it.startsWith("cc/torrevan/blastingcrisis/") && !it.startsWith("cc/torrevan/blastingcrisis/taboolib/") && it.endsWith(".class") }
            .map { Class.forName(it.removeSuffix(".class").replace('/', '.'), false, javaClass.classLoader) }
    }

    private val plugin by lazy { classes.first { Plugin::class.java.isAssignableFrom(it) }.getField("INSTANCE").get(null) as Plugin }

    init {
        instance = this
    }

    override fun onLoad() = classes.flatMap { it.declaredFields.toList() }.forEach { field ->
        val config = field.getAnnotation(Config::class.java) ?: return@forEach
        saveResource(config.value, false)
        field.isAccessible = true
        field.set(null, Configuration.loadFromFile(File(dataFolder, config.value)))
    }

    override fun onEnable() {
        // Only lang/zh_CN.yml is released, and the stubbed lang module serves that one file to
        // every sender. TabooLib instead picks a language file by the player's locale.
        saveResource("lang/zh_CN.yml", false)
        hookPackets()
        classes.forEach { type ->
            type.declaredMethods.forEach { method ->
                val subscribe = method.getAnnotation(SubscribeEvent::class.java) ?: return@forEach
                val owner = type.getField("INSTANCE").get(null)
                Bukkit.getPluginManager().registerEvent(method.parameterTypes[0], subscribe.priority, subscribe.ignoreCancelled) {
                    method.invoke(owner, it)
                }
            }
        }
        plugin.onEnable()
    }

    override fun onDisable() = plugin.onDisable()

    companion object {
        private lateinit var instance: BukkitPlugin

        fun getInstance() = instance
    }
}
