// Replacement for TabooLib's configuration module: YAML read by SnakeYAML, with dotted paths.
package cc.torrevan.blastingcrisis.taboolib.module.configuration

import org.yaml.snakeyaml.Yaml
import java.io.File

/** On a field: at load the file is released from the jar into the data folder unless there, loaded, and set into the field. */
@Target(AnnotationTarget.FIELD)
annotation class Config(val value: String)

@Suppress("UNCHECKED_CAST")
class Configuration(private val root: Map<String, Any?>) {
    fun get(path: String): Any? = path.split('.').fold(root as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }
    fun getInt(path: String) = (get(path) as? Number)?.toInt() ?: 0
    fun getLong(path: String) = (get(path) as? Number)?.toLong() ?: 0L
    fun getConfigurationSection(path: String) = (get(path) as? Map<String, Any?>)?.let(::Configuration)

    fun getKeys(deep: Boolean): Set<String> = root.keys.flatMap { key ->
        listOf(key) + if (deep) getConfigurationSection(key)?.getKeys(true)?.map { "$key.$it" }.orEmpty() else emptyList()
    }.toSet()

    companion object {
        fun loadFromFile(file: File) = Configuration(file.reader().use { Yaml().load<Map<String, Any?>>(it) } ?: emptyMap())
    }
}
