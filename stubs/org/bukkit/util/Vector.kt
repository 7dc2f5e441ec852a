// Stand-in for Bukkit's Vector.
package org.bukkit.util

import org.bukkit.Location
import org.bukkit.World

/**
 * This Vector is immutable, while Bukkit's Vector is mutable.
 */
class Vector(val x: Double, val y: Double, val z: Double) {
    fun toLocation(world: World) = Location(world, x, y, z)
    override fun toString() = "$x,$y,$z"
}
