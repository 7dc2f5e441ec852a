/*
 * Exposes values from settings.yml as getters that re-read the injected configuration on every
 * access, so reloaded values apply without caching.
 */
package cc.torrevan.blastingcrisis.configuration

import cc.torrevan.blastingcrisis.taboolib.module.configuration.Config
import cc.torrevan.blastingcrisis.taboolib.module.configuration.Configuration

object GlobalSettings {

    /**
     * The framework must inject this before any getter is read, or lateinit access throws.
     */
    @Config("settings.yml")
    lateinit var settings: Configuration

    val timeToStart: Int get() = settings.getInt("time_to_start")
    val itemGenDelay: Long get() = settings.getLong("item_gen_delay")

    object GameSettings {
        val villagerMaxHealth: Int get() = settings.getInt("game.villager_max_health")
        val villagerDamagePerHurt: Int get() = settings.getInt("game.damage_per_hurt")
    }
}
