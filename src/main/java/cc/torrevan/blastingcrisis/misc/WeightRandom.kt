/*
 * Picks an item with chance proportional to its weight by storing running weight totals as sorted
 * map keys.
 */
package cc.torrevan.blastingcrisis.misc

import com.google.common.base.Preconditions

import java.util.TreeMap

class WeightRandom<K, V : Number>(list: List<Pair<K, V>>) {
    private val weightMap = TreeMap<Double, K>()

    init {
        Preconditions.checkNotNull(list, "list can NOT be null!")

        for (pair in list) {
            val lastWeight = if (weightMap.size == 0) 0.0 else weightMap.lastKey()
            weightMap[lastWeight + pair.second.toDouble()] = pair.first
        }
    }

    fun random(): K {
        // Weights 2 and 3 give keys 2.0 and 5.0; a draw of 1.2 finds 2.0 as the first greater key
        // and returns its item. An empty list makes lastKey throw NoSuchElementException.
        val randomWeight = weightMap.lastKey() * Math.random()
        val tailMap = weightMap.tailMap(randomWeight, false)
        return weightMap[tailMap.firstKey()]!!
    }
}
