/*
 * Holds a map's name, waiting area, teams and per-team player cap; only the name and waiting area
 * can be reassigned.
 */
package cc.torrevan.blastingcrisis.map

import cc.torrevan.blastingcrisis.misc.Area

class MapInfo(var name: String, var waitArea: Area, val teams: List<MapTeam>, val maxPlayersPerTeam: Int)
