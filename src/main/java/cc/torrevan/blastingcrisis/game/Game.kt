/*
 * Runs one match on a GameMap. Players join while it waits, and the player count moves the state
 * between WAITING and COUNTING_DOWN. start() loads the place/break rules, launches the ore and
 * item generation jobs, starts the timer and schedules the wall drop, then puts teamless players
 * into teams and starts each team. checkEnd cancels those jobs once at most one team survives, so
 * it relies on start having run first, because oreGenJob is lateinit.
 */
package cc.torrevan.blastingcrisis.game

import cc.torrevan.blastingcrisis.map.GameMap
import cc.torrevan.blastingcrisis.misc.BlockGenManager
import cc.torrevan.blastingcrisis.misc.UniArea
import cc.torrevan.blastingcrisis.misc.debug
import cc.torrevan.blastingcrisis.taboolib.common.platform.function.submit
import cc.torrevan.blastingcrisis.taboolib.platform.util.sendLang
import java.time.Duration
import kotlinx.coroutines.Job
import org.bukkit.Material
import org.bukkit.entity.Player

class Game(val map: GameMap) {
    val teams = map.teams.map { GameTeam(this, it) }
    val scoreboard = GameScoreboard(this)
    val timer = GameTimer(this)
    val players = ArrayList<Player>()
    val placeBreakRule = GamePlaceBreakRule(this)

    val generator: GameOreGenerator

    var state = GameState.WAITING

    private lateinit var oreGenJob: Job

    init {
        // The lookup is forced non-null, so building a Game throws if map.blockGen names no known
        // generator.
        generator = BlockGenManager.getGenerator(map.blockGen)!!
    }

    //这个函数会自动将没有队伍的玩家分配到一个队伍中去
    private fun autoJoinTeam() {
        // minBy runs again for each player, so each pick sees the current team sizes, and ties go
        // to the earliest team in the list.
        players.filter { it.team == null }.shuffled().forEach { player ->
            teams.minBy { it.players.size }.join(player)
        }
    }

    fun join(player: Player) {
        // Duplicates are matched by UUID, so a new Player object for the same account is still
        // rejected.
        if (players.map { it.uniqueId }.contains(player.uniqueId)) {
            player.sendLang("game_already_join")
            return
        }
        players.add(player)
        broadcast { it.sendLang("game_join", player.name) }
        scoreboard.sendScoreboard()
        checkStart()
    }

    fun leave(player: Player) {
        //只有在等待或者倒计时的时候可以选择离开队伍
        if (state == GameState.WAITING || state == GameState.COUNTING_DOWN) {
            players.remove(player)
            player.team?.removePlayer(player)
            broadcast { it.sendLang("game_leave", player.name) }
            checkStart()
            return
        }

        // After the start the player stays in players and keeps getting broadcasts; they only
        // leave their team.
        val team = player.team ?: throw IllegalStateException("Player ${player.name} has no team, which shouldn't happen.")
        team.removePlayer(player)
        checkEnd()
    }

    fun respawnPlayer(player: Player) {
        submit(delay = 1) {
            // Every team's villager gets the respawn call, one tick later.
            teams.forEach { it.villager.respawn(player) }
        }
    }

    fun start() {
        debug("game ${map.name} started.")
        placeBreakRule.loadDefaultRule()
        startOreGen()
        startItemGen()
        state = GameState.START
        timer.startTimer()
        // This fires one minute after the timer starts. The allow rule is appended last, and the
        // blocks are cleared in a separate scheduled task.
        timer.submitEvent("wall_fall", Duration.ofMinutes(1)) {
            //倒计时结束后，掉落中间的障碍物
            broadcast { it.sendLang("game_wall_fall") }
            placeBreakRule.addRuleLast("allow_center_wall") { (_, _, loc) ->
                if (map.wall.contains(loc)) GamePlaceBreakRule.MatchResult.ALLOW else GamePlaceBreakRule.MatchResult.DEFAULT
            }
            submit {
                //clear the center wall
                map.wall.forBlocksInArea().forEach { it.block.type = Material.AIR }
            }
        }
        autoJoinTeam()
        teams.forEach { it.start() }
    }

    private fun checkStart() {
        //less than half of max players, back to waiting
        if (players.size < map.maxPlayer * 0.5 && state == GameState.COUNTING_DOWN) {
            state = GameState.WAITING
            timer.resetCountdown()
        }
        //more than 75% of max players, begin Countdown
        if (players.size > (map.maxPlayer * 0.75) && state == GameState.WAITING) {
            state = GameState.COUNTING_DOWN
            timer.beginCountdown()
        }
    }

    private fun startOreGen() {
        // Each team's mine and sides are merged into one area, so a single generator job covers
        // all of them.
        val mines = map.teams.flatMap { listOf(it.mine, *it.sides.toTypedArray()) }
        oreGenJob = generator.enable(UniArea(mines))
    }

    private var itemGenJob: List<Job>? = null

    private fun startItemGen() {
        val generator = GameItemGenerator(Material.LOG)
        // This stays null until start, which is why checkEnd uses a safe call.
        itemGenJob = map.itemGen.map {
            generator.generate(it)
        }
    }

    fun checkEnd() {
        // The check also passes with zero surviving teams. It only broadcasts and cancels jobs;
        // the state is left unchanged.
        if (teams.filter { it.teamSurvive }.size <= 1) {
            broadcast { it.sendLang("game_end") }
            oreGenJob.cancel()
            itemGenJob?.forEach { it.cancel() }
        }
    }

    fun broadcast(action: (Player) -> Unit) {
        players.forEach(action)
    }
}
