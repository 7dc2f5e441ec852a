// Replacement for TabooLib's event subscription: BukkitPlugin registers each annotated method for its parameter's event.
package cc.torrevan.blastingcrisis.taboolib.common.platform.event

typealias EventPriority = org.bukkit.event.EventPriority

@Target(AnnotationTarget.FUNCTION)
annotation class SubscribeEvent(val priority: EventPriority = EventPriority.NORMAL, val ignoreCancelled: Boolean = false)
