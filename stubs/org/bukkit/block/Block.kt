// Stand-in for Bukkit's Block: a place in a World's block map.
package org.bukkit.block

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World

class Block(val world: World, val x: Int, val y: Int, val z: Int) {
    var type: Material
        get() = world.blocks[listOf(x, y, z)] ?: Material.AIR
        set(value) {
            if (value == Material.AIR) world.blocks.remove(listOf(x, y, z)) else world.blocks[listOf(x, y, z)] = value
        }

    val location get() = Location(world, x.toDouble(), y.toDouble(), z.toDouble())
}
