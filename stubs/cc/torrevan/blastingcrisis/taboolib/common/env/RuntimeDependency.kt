// Replacement for TabooLib's RuntimeDependency: only marks the library; pom.xml brings it.
package cc.torrevan.blastingcrisis.taboolib.common.env

annotation class RuntimeDependency(val value: String)
