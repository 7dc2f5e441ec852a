// Stand-in for Bukkit's configuration serialization types.
package org.bukkit.configuration.serialization

interface ConfigurationSerializable {
    fun serialize(): Map<String, Any>
}

annotation class SerializableAs(val value: String)
