/*
 * Finds a player's team in the current game; the last matching team wins, null if none.
 */
package cc.torrevan.blastingcrisis.game

import cc.torrevan.blastingcrisis.misc.GameManager

import org.bukkit.entity.Player

val Player.team: GameTeam?
    get() = GameManager.currentGame.teams.asReversed().firstOrNull { it.players.contains(this) }
