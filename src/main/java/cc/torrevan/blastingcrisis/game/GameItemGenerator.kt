/*
 * Drops one item of the given material at a location over and over, one coroutine per call, until
 * the returned Job is cancelled.
 */
package cc.torrevan.blastingcrisis.game

import cc.torrevan.blastingcrisis.configuration.GlobalSettings
import cc.torrevan.blastingcrisis.misc.debug
import cc.torrevan.blastingcrisis.misc.pluginScope
import cc.torrevan.blastingcrisis.misc.toEntityLocation
import cc.torrevan.blastingcrisis.taboolib.platform.BukkitPlugin
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.bukkit.util.Vector

class GameItemGenerator(val type: Material) {
    fun generate(location: Location): Job {
        return pluginScope.launch {
            while (true) {
                // The loop runs in a coroutine, but the world calls are handed to the Bukkit main
                // thread.
                Bukkit.getScheduler().runTask(BukkitPlugin.getInstance()) {
                    val item = location.world.dropItem(location.toEntityLocation(), ItemStack(type))
                    item.teleport(location.toEntityLocation())
                    item.velocity = Vector(0.0, 0.2, 0.0)
                    debug("Generate Item at ${location.toVector()}")
                }
                // itemGenDelay counts ticks at 50 ms each, so 20 gives 1000 ms. Cancelling the job
                // stops the loop at this delay.
                delay(GlobalSettings.itemGenDelay * 50)
            }
        }
    }
}
