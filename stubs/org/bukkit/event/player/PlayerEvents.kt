// Stand-in for Bukkit's player events.
package org.bukkit.event.player

import org.bukkit.Location
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

class PlayerJoinEvent(val player: Player) : Event()

class PlayerQuitEvent(val player: Player) : Event()

class PlayerInteractEvent(val player: Player, val clickedBlock: Block?) : Event()

class PlayerRespawnEvent(val player: Player, var respawnLocation: Location) : Event()

/**
 * from and to are read-only here; Bukkit's event has setFrom and setTo, so here a handler cannot
 * redirect the move.
 */
class PlayerMoveEvent(val player: Player, val from: Location, val to: Location) : Event(), Cancellable {
    override var isCancelled = false
}
