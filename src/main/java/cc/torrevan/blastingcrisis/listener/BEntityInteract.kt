/*
 * Carries one entity-use packet's action and its optional click position.
 */
package cc.torrevan.blastingcrisis.listener

import org.bukkit.util.Vector

data class BEntityInteract(val type: PacketEntityListener.EntityUseAction, val vector: Vector?)
