package cc.torrevan.blastingcrisis.game

import cc.torrevan.blastingcrisis.configuration.GlobalSettings
import cc.torrevan.blastingcrisis.misc.debug
import cc.torrevan.blastingcrisis.misc.toEntityLocation
import cc.torrevan.blastingcrisis.packet.BEntityVillager
import cc.torrevan.blastingcrisis.taboolib.platform.BukkitPlugin
import cc.torrevan.blastingcrisis.taboolib.platform.util.asLangText

import org.bukkit.Bukkit
import org.bukkit.entity.Player

/**
 * Owns a team's packet-only villager and its health. Each viewer sees a name with the current
 * health, worded for their own team or for others. damage lowers health, refreshes the name, plays
 * the death animation at zero and removes the entity 60 ticks later, then runs the team and game
 * end checks.
 */
class TeamVillager(private val team: GameTeam) {
    private val packetVillager =
        BEntityVillager.create(team.teamInfo.villager.toEntityLocation())

    var health = GlobalSettings.GameSettings.villagerMaxHealth
        private set

    init {
        packetVillager.name = {
            if (it.team == team) {
                it.asLangText("team_villager_name_internal", health)
            } else it.asLangText("team_villager_name_outer", health)
        }
    }

    fun spawn() {
        team.game.broadcast(packetVillager::addViewer)
    }

    fun damage() {
        // With max health 100 and 10 damage per hurt, the tenth hit brings health to 0.
        health -= GlobalSettings.GameSettings.villagerDamagePerHurt
        // Setting the name again renders it for every viewer with the new health.
        packetVillager.name = packetVillager.name
        if (health <= 0) {
            packetVillager.dieAnimate()
            Bukkit.getScheduler().runTaskLater(BukkitPlugin.getInstance(), {
                packetVillager.destroy()
            }, 60L)
        }
        // The hurt animation plays even on the killing hit.
        packetVillager.hurtAnimate()
        team.checkTeamAlive()
        team.game.checkEnd()
    }

    fun respawn(player: Player) {
        debug("respawning for ${player.name}")
        packetVillager.respawnForPlayer(player)
    }
}
