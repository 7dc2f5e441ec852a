/*
 * Describes one team on a map: its name, chat color, key locations and areas. As a data class, two
 * teams whose fields are all equal compare as equal.
 */
package cc.torrevan.blastingcrisis.map

import cc.torrevan.blastingcrisis.misc.Area
import org.bukkit.ChatColor
import org.bukkit.Location

data class MapTeam(
    val name: String,
    val color: ChatColor,
    val spawn: Location,
    val villager: Location,
    val upgrade: Location,
    val home: Area,
    val wall: Area,
    val mine: Area,
    val teleport: Area,
    val sides: List<Area>
)
