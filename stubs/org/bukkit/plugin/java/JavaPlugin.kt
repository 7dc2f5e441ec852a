// Stand-in for Bukkit's JavaPlugin: the data folder and resources released from the plug-in's classpath.
package org.bukkit.plugin.java

import org.bukkit.plugin.Plugin
import java.io.File
import java.nio.file.Files

abstract class JavaPlugin : Plugin {
    lateinit var dataFolder: File

    open fun onLoad() {}
    open fun onEnable() {}
    open fun onDisable() {}

    /**
     * An existing file is kept silently here; Bukkit's saveResource logs a warning.
     */
    fun saveResource(resourcePath: String, replace: Boolean) {
        val out = File(dataFolder, resourcePath)
        if (out.exists() && !replace) return
        val input = javaClass.classLoader.getResourceAsStream(resourcePath)
            ?: throw IllegalArgumentException("The embedded resource '$resourcePath' cannot be found")
        out.parentFile.mkdirs()
        input.use { out.outputStream().use(it::copyTo) }
    }
}
