/*
 * Registers a debug command tree whose subcommands drive a game, a packet-based villager entity,
 * an ore generator and a per-player build mode. Each branch acts on state held in this object: the
 * game and villager must be assigned before branches that use them run, or Kotlin throws for an
 * uninitialized lateinit property. The villager is assigned by spawnEntity, after which respawn,
 * rename, destroy, hurt, die and update act on it. Build mode adds or removes the sender in
 * builders, which a place/break rule reads on every check.
 */
package cc.torrevan.blastingcrisis.command

import cc.torrevan.blastingcrisis.game.Game
import cc.torrevan.blastingcrisis.game.GameOreGenerator
import cc.torrevan.blastingcrisis.game.GamePlaceBreakRule
import cc.torrevan.blastingcrisis.game.GameState
import cc.torrevan.blastingcrisis.misc.Area
import cc.torrevan.blastingcrisis.misc.GameManager
import cc.torrevan.blastingcrisis.misc.UniArea
import cc.torrevan.blastingcrisis.packet.BEntityVillager
import cc.torrevan.blastingcrisis.taboolib.common.platform.ProxyPlayer
import cc.torrevan.blastingcrisis.taboolib.common.platform.command.command
import cc.torrevan.blastingcrisis.taboolib.common.platform.function.adaptCommandSender
import cc.torrevan.blastingcrisis.taboolib.common.platform.function.dataFolder
import cc.torrevan.blastingcrisis.taboolib.module.configuration.Configuration
import cc.torrevan.blastingcrisis.taboolib.platform.BukkitPlugin
import cc.torrevan.blastingcrisis.taboolib.platform.util.sendActionBar
import kotlinx.coroutines.cancel
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import java.io.File
import java.util.UUID

object DebugCommand {
    lateinit var game: Game
    lateinit var villager: BEntityVillager
    /**
     * Only flipped here by the autoRespawn subcommand; starts off.
     */
    var autoRespawn: Boolean = false
    /**
     * Players in build mode; build_mode checks membership before adding, so it holds no
     * duplicates.
     */
    val builders = ArrayList<UUID>()

    /**
     * The lazy body runs once, on first access, so the builder rule is added only to the game
     * current at that moment and never added twice.
     */
    private val builderRuleInit by lazy {
        // qualified so the log helper is used rather than this object's debug(cmd)
        cc.torrevan.blastingcrisis.misc.debug("init builder rule")
        GameManager.currentGame.placeBreakRule.addRuleFirst("builder") {
            // Takes the first component of the rule's argument as the player.
            val (player) = it
            when {
                // Builders get ALLOW; everyone else gets DEFAULT.
                builders.contains(player.uniqueId) -> GamePlaceBreakRule.MatchResult.ALLOW
                else                               -> GamePlaceBreakRule.MatchResult.DEFAULT
            }
        }
    }

    /**
     * Reading the lazy value triggers the one-time rule registration.
     */
    private fun ensureBuilderRule() {
        builderRuleInit
    }

    fun debug(cmd: String) {
        command(cmd) {
            literal("game") {
                literal("join") {
                    execute<Player> { sender, _, _ ->
                        game.join(sender)
                    }
                }
                literal("state") {
                    dynamic {
                        execute<Player> { sender, context, argument ->
                            val list = GameState.values().map { it.name }
                            // Input is upper-cased before matching, so "lobby" matches a constant
                            // named LOBBY; unknown names are refused before valueOf, which would
                            // throw.
                            if (argument.uppercase() !in list) {
                                sender.sendMessage("NO STATE")
                                return@execute
                            }
                            game.state = GameState.valueOf(argument.uppercase())
                            sender.sendMessage("changed to $argument")
                        }
                        suggestion<Player> { _, _ ->
                            GameState.values().map { it.name }
                        }
                    }
                }
                literal("timer") {
                    execute<Player> { sender, _, _ ->
                        game.timer.beginCountdown()
                    }
                }
            }
            literal("scoreboard") {
                execute<Player> { sender, _, _ ->
                    game.scoreboard.sendScoreboardPlayer(sender)
                }
            }
            literal("title") {
                execute<Player> { sender, _, _ ->
                    (adaptCommandSender(sender) as ProxyPlayer).sendTitle("Title", "sub", 20, 20, 20)
                }
            }
            literal("actionBar") {
                execute<Player> { sender, _, _ ->
                    sender.sendActionBar("This is an action bar msg")
                }
            }
            literal("spawnEntity") {
                execute<Player> { sender, _, _ ->
                    villager = BEntityVillager.create(sender.location)
                    villager.addViewer(sender)
                }
            }
            // Removes and then re-adds the sender as a viewer of the same villager.
            literal("respawn") {
                execute<Player> { sender, _, _ ->
                    villager.removeViewer(sender)
                    villager.addViewer(sender)
                }
            }
            literal("autoRespawn") {
                execute<Player> { sender, _, _ ->
                    autoRespawn = !autoRespawn
                    sender.sendMessage("Auto Respawn is now $autoRespawn.")
                }
            }
            literal("rename") {
                dynamic {
                    // it is the viewer, so each viewer sees its own name before ":arg".
                    execute<Player> { _, _, arg ->
                        villager.name = {
                            "${it.name}:$arg"
                        }
                    }
                }
            }
            literal("destroy") {
                execute<Player> { sender, _, _ ->
                    villager.removeViewer(sender)
                }
            }
            literal("hurt") {
                execute<Player> { _, _, _ ->
                    villager.hurtAnimate()
                }
            }
            literal("die") {
                execute<Player> { _, _, _ ->
                    villager.dieAnimate()
                }
            }
            literal("update") {
                execute<Player> { _, _, _ ->
                    villager.update()
                }
            }
            literal("genOre") {
                execute<Player> { sender, _, _ ->
                    val area = Area(
                        sender.location.block.location,
                        sender.location.block.location.add(20.0, 20.0, 20.0)
                    )
                    // With replace set to false, an existing file on disk is kept, so local edits
                    // to it are what gets loaded.
                    BukkitPlugin.getInstance().saveResource("ore-generators/default.yml", false)
                    println("saved")
                    val config = Configuration.loadFromFile(File(dataFolder, "ore-generators/default.yml"))
                    val gen = GameOreGenerator(config)
                    val job = gen.enable(UniArea(listOf(area)))
                    // Cancels the generator's job after 60 * 20 = 1200 ticks, which is one minute
                    // at 20 ticks per second.
                    Bukkit.getScheduler().runTaskLater(BukkitPlugin.getInstance(), {
                        job.cancel("Stop by hand")
                    }, 60 * 20)
                }
            }
            literal("build_mode") {
                execute<Player> { sender, _, _ ->
                    ensureBuilderRule()
                    // Toggle: a second call removes the sender and returns before the add below.
                    if (builders.contains(sender.uniqueId)) {
                        builders.remove(sender.uniqueId)
                        sender.sendMessage("U r no longer in build mode")
                        return@execute
                    }
                    sender.sendMessage("U r now in build mode")
                    builders.add(sender.uniqueId)
                }
            }
        }
    }
}
