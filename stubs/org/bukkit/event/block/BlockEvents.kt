// Stand-in for Bukkit's block events.
package org.bukkit.event.block

import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

class BlockBreakEvent(val block: Block, val player: Player) : Event(), Cancellable {
    override var isCancelled = false
}

/**
 * Bukkit's event also carries the replaced block state, the item in hand and a build flag; this
 * one has none.
 */
class BlockPlaceEvent(val block: Block, val player: Player) : Event(), Cancellable {
    val blockPlaced = block
    override var isCancelled = false
}
