/*
 * Wraps weighted pairs in a WeightRandom and snaps a location to its block, e.g. (3.7, 64.2, -1.3)
 * becomes (3.5, 64.0, -1.5).
 */
package cc.torrevan.blastingcrisis.misc

import org.bukkit.Location

fun <K, V : Number> List<Pair<K, V>>.weightedRandom(): WeightRandom<K,V>{
    return WeightRandom(this)
}

fun Location.toEntityLocation(): Location{
    val location = clone()
    location.x = location.blockX + 0.5
    location.y = location.blockY + 0.0
    location.z = location.blockZ + 0.5
    return location
}
