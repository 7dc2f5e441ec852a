/*
 * Chooses among sub-areas with a chance proportional to each one's volume() value.
 */
package cc.torrevan.blastingcrisis.misc

class UniArea(subArea: List<Area>) {
    val randomizer = subArea.map { it to it.volume() }.weightedRandom()
}
