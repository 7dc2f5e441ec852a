/*
 * Holds one map's layout: its play and wall areas, its teams, a per-team player cap and its
 * generator settings.
 */
package cc.torrevan.blastingcrisis.map

import cc.torrevan.blastingcrisis.misc.Area
import org.bukkit.Location

class GameMap(
    val name: String,
    val area: Area,
    val wall: Area,
    val teams: List<MapTeam>,
    val maxPlayersPerTeam: Int,
    val blockGen: String,
    val itemGen: List<Location>
) {
    /**
     * Worked out on each read from the team count; for example, 4 teams of 3 players give a cap of
     * 12.
     */
    val maxPlayer: Int
        get() = maxPlayersPerTeam * teams.size
}
