/*
 * On enable, logs a loading line, registers the debug command, copies the default ore-generator
 * file out of the plugin jar and builds a hard-coded two-team test map. That map becomes one Game
 * shared by DebugCommand and GameManager. The map's coordinates are built from whole numbers in
 * the first loaded world. Red sits on negative z and green on positive z. Coroutine work runs in
 * pluginScope, which is cancelled on disable.
 */
package cc.torrevan.blastingcrisis

import cc.torrevan.blastingcrisis.command.DebugCommand
import cc.torrevan.blastingcrisis.game.Game
import cc.torrevan.blastingcrisis.map.GameMap
import cc.torrevan.blastingcrisis.map.MapTeam
import cc.torrevan.blastingcrisis.misc.Area
import cc.torrevan.blastingcrisis.misc.GameManager
import cc.torrevan.blastingcrisis.misc.info
import cc.torrevan.blastingcrisis.misc.pluginScope
import cc.torrevan.blastingcrisis.taboolib.common.env.RuntimeDependency
import cc.torrevan.blastingcrisis.taboolib.common.platform.Plugin
import cc.torrevan.blastingcrisis.taboolib.common.platform.function.submit
import cc.torrevan.blastingcrisis.taboolib.platform.BukkitPlugin
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Location

/**
 * The framework resolves kotlinx coroutines at runtime, and the pluginScope launch and cancel
 * calls below depend on it.
 */
@RuntimeDependency("org.jetbrains.kotlinx:kotlinx-coroutines-core:1.6.4")
object BlastingCrisis : Plugin() {

    override fun onEnable() {
        info("§a| §7Loading BlastingCrisis")
        DebugCommand.debug("debugcmd")
        // With replace set to false, Bukkit leaves an existing copy of this file untouched, so
        // edits survive restarts.
        BukkitPlugin.getInstance().saveResource("ore-generators/default.yml", false)
        // Must run after a world is loaded, because createLocation calls first() on the world
        // list, and that throws when the list is empty.
        createDefaultGame()

        // The delay of one tick defers the launch until after the enable phase has finished.
        submit(delay = 1) {
            pluginScope.launch {
            }
        }
    }

    override fun onDisable() {
        pluginScope.launch {
        }
        // Cancelling the scope cancels every coroutine still running in it.
        pluginScope.cancel()
    }

    private fun createDefaultGame() {
        val teamRed = MapTeam(
            "红队",
            ChatColor.RED,
            createLocation(0, 72, -44),
            createLocation(0, 72, -44),
            createLocation(-8, 73, -47),
            Area(createLocation(14, 72, -48), createLocation(-14, 78, -34)),
            Area(createLocation(-13, 78, -33), createLocation(13, 72, -33)),
            Area(createLocation(-13, 78, -32), createLocation(13, 72, -1)),
            Area(createLocation(7, 72, -45), createLocation(9, 74, -48)),
            listOf(
                Area(createLocation(15, 72, -1), createLocation(19, 78, -48)),
                Area(createLocation(-19, 78, -48), createLocation(-15, 72, -1))
            )
        )
        // Mostly red's values with x and z negated: red spawn (0,72,-44) becomes (0,72,44). The
        // fourth Area does not follow this, since its y and z differ from red's.
        val teamGreen = MapTeam(
            "绿队",
            ChatColor.GREEN,
            createLocation(0, 72, 44),
            createLocation(0, 72, 44),
            createLocation(8, 73, 47),
            Area(createLocation(-14, 72, 48), createLocation(14, 78, 34)),
            Area(createLocation(13, 78, 33), createLocation(-13, 72, 33)),
            Area(createLocation(13, 78, 32), createLocation(-13, 72, 1)),
            Area(createLocation(-7, 71, 48), createLocation(-9, 71, 46)),
            listOf(
                Area(createLocation(-15, 72, 1), createLocation(-19, 78, 48)),
                Area(createLocation(19, 78, 48), createLocation(15, 72, 1))
            )
        )
        // The whole map Area spans z from -49 to 49, and the second Area lies on the z = 0 line
        // between the two teams. The location list holds three points near each team's spawn.
        val map = GameMap(
            "test",
            Area(createLocation(20, 70, -49), createLocation(-20, 79, 49)),
            Area(createLocation(-13, 78, 0), createLocation(13, 72, 0)),
            listOf(teamRed, teamGreen),
            1,
            "default",
            listOf(
                createLocation(-5, 72, -44),
                createLocation(5, 72, -44),
                createLocation(0, 72, -48),

                createLocation(-5, 72, 44),
                createLocation(5, 72, 44),
                createLocation(0, 72, 48)
            )
        )

        // The same Game instance is stored in both places, so debug commands act on the game that
        // GameManager treats as current.
        DebugCommand.game = Game(map)
        GameManager.currentGame = DebugCommand.game
    }

    /**
     * Integer coordinates become exact doubles, so each location sits on a block corner, not the
     * block centre.
     */
    private fun createLocation(x: Int, y: Int, z: Int) = Location(Bukkit.getWorlds().first(), x.toDouble(), y.toDouble(), z.toDouble())

}
