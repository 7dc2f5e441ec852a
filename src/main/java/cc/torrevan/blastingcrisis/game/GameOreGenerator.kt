/*
 * Reads ore weights, an attempt limit and a tick rate from the configuration, then runs a
 * coroutine loop that repeatedly picks a random sub-area of a UniArea. When more than half of that
 * sub-area is air, it probes random block positions until it finds air and schedules a
 * weighted-random ore to be placed there. Cancelling the returned Job stops the loop.
 */
package cc.torrevan.blastingcrisis.game

import cc.torrevan.blastingcrisis.misc.Area
import cc.torrevan.blastingcrisis.misc.UniArea
import cc.torrevan.blastingcrisis.misc.WeightRandom
import cc.torrevan.blastingcrisis.misc.debug
import cc.torrevan.blastingcrisis.misc.pluginScope
import cc.torrevan.blastingcrisis.taboolib.common.util.random
import cc.torrevan.blastingcrisis.taboolib.library.xseries.XMaterial
import cc.torrevan.blastingcrisis.taboolib.module.configuration.Configuration
import cc.torrevan.blastingcrisis.taboolib.platform.BukkitPlugin
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bukkit.Bukkit
import org.bukkit.Material

class GameOreGenerator(config: Configuration) {

    val rate = config.getInt("rate")
    private val maxTry = config.getInt("try")

    private val ores = hashMapOf<XMaterial, Int>().apply {
        config.getConfigurationSection("ores")!!
            .getKeys(false)
            .forEach {
                // Each key under "ores" must name an XMaterial constant and hold an Int weight, or
                // construction throws.
                this[XMaterial.valueOf(it)] = config.get("ores.$it")!! as Int
            }
    }

    private val random = WeightRandom(ores.map { it.key to it.value })

    fun enable(area: UniArea): Job {
        return pluginScope.launch {
            while (true) {
                val targetArea = area.randomizer.random()
                val airPercent = targetArea.getAirPercentage()
                debug("remain air: $airPercent.")
                if (airPercent > 0.5) generate(targetArea)
                // The rate is in ticks at 50 ms each, so a rate of 20 waits 1000 ms.
                delay(rate * 50L)
            }
        }
    }

    private fun generate(area: Area, times: Int = 0) {
        // The range is inclusive, so with "try" set to 5 and times left at 0 this makes six
        // attempts.
        for (i in times..maxTry) {
            val x = random(area.locMin.blockX, area.locTop.blockX)
            val y = random(area.locMin.blockY, area.locTop.blockY)
            val z = random(area.locMin.blockZ, area.locTop.blockZ)
            val block = area.locMin.world.getBlockAt(x, y, z)
            debug("trying generate at ($x, $y, $z) - ${block.type}")

            if (block.type == Material.AIR) {
                // The block change runs as a scheduler task rather than inside the coroutine.
                Bukkit.getScheduler().runTask(BukkitPlugin.getInstance()) {
                    block.type = random.random().parseMaterial()!!
                    debug("generating ${block.type} at ($x, $y, $z)")
                }
                // Stops after the first air block, so each call places at most one ore.
                return
            }
        }
    }
}
