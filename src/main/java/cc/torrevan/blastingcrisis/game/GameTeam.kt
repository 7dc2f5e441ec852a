/*
 * Holds one team's players and its packet villager and tracks whether the team is still alive. The
 * game calls start to teleport players to the team spawn, show the villager and register this
 * team's interact and move handlers with GameListener. join and removePlayer keep the player list
 * current, and removePlayer triggers the survival check once the game is running. checkTeamAlive
 * is also called by TeamVillager after each hit.
 */
package cc.torrevan.blastingcrisis.game

import cc.torrevan.blastingcrisis.listener.GameListener
import cc.torrevan.blastingcrisis.map.MapTeam
import cc.torrevan.blastingcrisis.misc.debug
import cc.torrevan.blastingcrisis.misc.toEntityLocation
import cc.torrevan.blastingcrisis.taboolib.platform.util.sendLang

import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent

class GameTeam(val game: Game, val teamInfo: MapTeam) {
    val villager: TeamVillager = TeamVillager(this)
    val players: ArrayList<Player> = ArrayList()

    var teamSurvive = true
        private set

    fun start() {
        // teleport players to their spawn and show the villager
        players.forEach { it.teleport(teamInfo.spawn.toEntityLocation()) }
        villager.spawn()

        // register upgrade listener
        GameListener.interactSubscribed[teamInfo.upgrade] = { _: PlayerInteractEvent ->
            debug("interact team ${teamInfo.name} upgrade.")
        }
        // The handler looks up the moving player's own team when the event fires, so it sends them
        // into their own team's mine area.
        GameListener.moveSubscribed.add(teamInfo.teleport to { it: PlayerMoveEvent ->
            val player = it.player ?: throw IllegalStateException("Bukkit API LOL")
            debug("teleporting $player to battle field")
            val team = player.team ?: throw IllegalStateException("Player ${player.name} should have a team")
            player.teleport(team.teamInfo.mine.randomLocationRestrict().toEntityLocation())
        })
    }

    fun join(player: Player) {
        players.add(player)
        // The join message is sent only before the match starts.
        if (game.state == GameState.COUNTING_DOWN || game.state == GameState.WAITING)
            player.sendLang("team_join", teamInfo.name)
    }

    fun removePlayer(player: Player) {
        players.remove(player)
        // Survival is checked only during START, so players leaving in the lobby never mark a team
        // dead.
        if (game.state.isStarted()) {
            checkTeamAlive()
        }
    }

    /**
     * Announces the team's death once; once teamSurvive is cleared it never turns true again.
     */
    fun checkTeamAlive() {
        if (!teamSurvive) return
        // A team dies when it has no players or its villager's health is zero or below, e.g. a
        // villager at 0 health kills the team even with players online.
        if (players.size == 0) {
            teamSurvive = false
            game.broadcast { it.sendLang("team_death", teamInfo.name) }
        } else if (villager.health <= 0) {
            teamSurvive = false
            game.broadcast { it.sendLang("team_death", teamInfo.name) }
        }
    }
}
