/*
 * Renders a per-player scoreboard whose text depends on the game state and pushes it to players
 * through game.broadcast.
 */
package cc.torrevan.blastingcrisis.game

import cc.torrevan.blastingcrisis.taboolib.module.nms.sendScoreboard
import cc.torrevan.blastingcrisis.taboolib.platform.util.asLangText

import org.bukkit.entity.Player

class GameScoreboard(val game: Game) {

    fun sendScoreboard() {
        game.broadcast {
            sendScoreboardPlayer(it)
        }
    }

    fun sendScoreboardPlayer(player: Player) {
        // Being an expression, this when must cover every GameState, so a new state needs a branch
        // here.
        val out = when (game.state) {
            GameState.WAITING -> player.asLangText("scoreboard_waiting", game.players.size, game.map.maxPlayer)
            GameState.COUNTING_DOWN -> player.asLangText(
                "scoreboard_counting_down",
                game.players.size,
                game.map.maxPlayer,
                game.timer.current
            )

            GameState.START -> {
                val event = game.timer.nextEvent
                // Seconds are zero-padded, so 125 seconds shows as 2:05.
                player.asLangText(
                    "scoreboard_start",
                    event.second,
                    "${event.first.inWholeMinutes}:${(event.first.inWholeSeconds % 60).toString().padStart(2, '0')}",
                    buildString {
                        // Each team entry ends with a newline so it becomes its own scoreboard row
                        // once the text is split.
                        game.teams.forEach { team ->
                            append(
                                player.asLangText(
                                    "scoreboard_team_info",
                                    team.teamInfo.name,
                                    team.villager.health
                                )
                            )
                            append('\n')
                        }
                    },
                    (player.team
                        ?: error("player ${player.name} has no team.")).villager.health,
                    0
                )
            }

            GameState.FINISH -> player.asLangText("scoreboard_finish")
        }
        // The localized text is split on line breaks and spread into the vararg, giving one row
        // per line.
        player.sendScoreboard(*out.lines().toTypedArray())
    }
}
