/*
 * Routes Bukkit events into the game held by GameManager.currentGame. Block clicks and player
 * movement go to callbacks stored in two shared collections that other code fills; these listeners
 * only read them. TNT, block, damage, hunger, respawn and quit events are filtered or redirected
 * by game state and team rules. Two BlockPlaceEvent handlers run in priority order: onPlace at LOW
 * may cancel a placement, and tntIgnite at HIGH skips cancelled events before turning placed TNT
 * into a primed entity.
 */
package cc.torrevan.blastingcrisis.listener

import cc.torrevan.blastingcrisis.game.GamePlaceBreakRule
import cc.torrevan.blastingcrisis.game.team
import cc.torrevan.blastingcrisis.misc.Area
import cc.torrevan.blastingcrisis.misc.GameManager
import cc.torrevan.blastingcrisis.misc.debug
import cc.torrevan.blastingcrisis.misc.toEntityLocation
import cc.torrevan.blastingcrisis.taboolib.common.platform.event.EventPriority
import cc.torrevan.blastingcrisis.taboolib.common.platform.event.SubscribeEvent
import cc.torrevan.blastingcrisis.taboolib.library.xseries.XMaterial
import cc.torrevan.blastingcrisis.taboolib.platform.util.buildItem
import cc.torrevan.blastingcrisis.taboolib.platform.util.sendLang
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.ExplosionPrimeEvent
import org.bukkit.event.entity.FoodLevelChangeEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerRespawnEvent

@Suppress("MemberVisibilityCanBePrivate")
object GameListener {
    /**
     * Keyed by exact block Location. A later registration for the same location replaces the
     * earlier one, so only one callback runs per click.
     */
    val interactSubscribed = HashMap<Location, (PlayerInteractEvent) -> Unit>()
    /**
     * Scanned in list order on each move. Every area that contains the destination fires its
     * callback, so overlapping areas all run.
     */
    val moveSubscribed = ArrayList<Pair<Area, (PlayerMoveEvent) -> Unit>>()

    @SubscribeEvent
    fun portalTeleport(event: PlayerMoveEvent) {
        // Players outside the current game never trigger area callbacks, even inside a registered
        // area.
        if (!GameManager.currentGame.players.contains(event.player)) return
        moveSubscribed.forEach {
            if (it.first.contains(event.to)) {
                it.second(event)
            }
        }
    }

    @SubscribeEvent
    fun onInteract(interactEvent: PlayerInteractEvent) {
        // Clicks in the air carry no block and are ignored.
        if (interactEvent.clickedBlock == null) return
        interactSubscribed[interactEvent.clickedBlock.location]?.invoke(interactEvent)
    }

    @SubscribeEvent
    fun onTNT(tntExplode: ExplosionPrimeEvent) {
        debug("${tntExplode.entityType} exploded at ${tntExplode.entity.location}")
        tntExplode.radius = 0.0F // Do NOT affects world
        // Before the game starts, the explosion still primes, but with its radius zeroed it has no
        // further effect.
        if (!GameManager.currentGame.state.isStarted()) return
        // Teams are searched from last to first, so where home areas overlap the later-listed
        // surviving team takes the damage. Eliminated teams are skipped.
        val team = GameManager.currentGame.teams.asReversed().firstOrNull { it.teamSurvive && it.teamInfo.home.contains(tntExplode.entity.location) }
        team?.let {
            it.villager.damage()
            debug("team ${it.teamInfo.name}'s villager damaged")
            return
        }
        debug("§cTNT Exploded at no team, which shouldn't happen")
        // An explosion outside every surviving team's home is cancelled outright.
        tntExplode.isCancelled = true
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    fun onBreak(breakEvent: BlockBreakEvent) {
        val loc = breakEvent.block.location ?: return
        val player = breakEvent.player ?: return
        // A true result from matchRule lets the break go ahead. Any other result cancels it and
        // tells the player why.
        if (GameManager.currentGame.placeBreakRule.matchRule(player, GamePlaceBreakRule.ActionType.BREAK,
                loc, XMaterial.matchXMaterial(breakEvent.block.type))) return
        breakEvent.isCancelled = true
        player.sendLang("game_cant_break_block")
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    fun onPlace(placeEvent: BlockPlaceEvent) {
        val loc = placeEvent.block.location ?: return
        val player = placeEvent.player ?: return
        // The material of the placed block is tested, not that of the block it replaced.
        if (GameManager.currentGame.placeBreakRule.matchRule(player, GamePlaceBreakRule.ActionType.PLACE,
                loc, XMaterial.matchXMaterial(placeEvent.blockPlaced.type))) return
        placeEvent.isCancelled = true
        player.sendLang("game_cant_place_block")
    }

    @SubscribeEvent
    fun onRespawn(respawnEvent: PlayerRespawnEvent) {
        val player = respawnEvent.player
        // Players without a team keep the default respawn location and are not handed to the game.
        val team = player.team ?: return
        respawnEvent.respawnLocation = team.teamInfo.spawn.toEntityLocation()
        GameManager.currentGame.respawnPlayer(respawnEvent.player)
    }

    @SubscribeEvent
    fun protectDamageBeforeGame(damageEvent: EntityDamageEvent) {
        // Only players are shielded, and only until the game state reports started. Other entities
        // take damage at all times.
        if (damageEvent.entity !is Player) return
        if (GameManager.currentGame.state.isStarted()) return
        damageEvent.isCancelled = true
    }

    @SubscribeEvent
    fun protectHunger(hungerEvent: FoodLevelChangeEvent) {
        // Hunger is frozen for every food change, in or out of a game, with food level and
        // saturation both reset to 20.
        hungerEvent.isCancelled = true
        (hungerEvent.entity as Player).foodLevel = 20
        (hungerEvent.entity as Player).saturation = 20F
    }

    /**
     * HIGH priority with ignoreCancelled means this sees only placements that onPlace left
     * standing.
     */
    @SubscribeEvent(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun tntIgnite(tntPlace: BlockPlaceEvent) {
        if (tntPlace.blockPlaced.type != Material.TNT) return
        val loc = tntPlace.blockPlaced.location
        // The placed block becomes air so that only the primed TNT entity remains.
        tntPlace.block.type = Material.AIR
        // Spawn the primed TNT half a block above the placed block
        loc.world.spawnEntity(loc.clone().also {
            it.y += .5
        }, EntityType.PRIMED_TNT)
    }

    @SubscribeEvent
    fun onLeft(leftEvent: PlayerQuitEvent) {
        // Quits by players outside the current game are ignored.
        if (!GameManager.currentGame.players.contains(leftEvent.player)) return
        GameManager.currentGame.leave(leftEvent.player)
    }

    /**
     * Maps each ore that smelts on break to the ingot it drops. Any other block breaks normally.
     */
    private val ores = mapOf(
        Material.IRON_ORE to Material.IRON_INGOT,
        Material.GOLD_ORE to Material.GOLD_INGOT
    )

    /**
     * ignoreCancelled makes this skip breaks that onBreak refused.
     */
    @SubscribeEvent(ignoreCancelled = true)
    fun autoSmelt(breakEvent: BlockBreakEvent) {
        val type = breakEvent.block.type
        val loc = breakEvent.block.location
        if (!ores.containsKey(type)) return
        debug("Auto Smelting: ${breakEvent.block.type}")
        breakEvent.block.type = Material.AIR
        // The block is already air, so cancelling only suppresses the normal ore drop while the
        // block stays removed.
        breakEvent.isCancelled = true
        // Drops one ingot half a block above the location returned by toEntityLocation.
        loc.world.dropItemNaturally(loc.toEntityLocation().also { it.y += .5 }, ores[type]!!.buildItem())
    }
}
