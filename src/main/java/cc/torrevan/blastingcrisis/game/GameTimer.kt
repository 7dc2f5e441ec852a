/*
 * Drives the two timed phases of a game as coroutines on pluginScope. beginCountdown ticks current
 * down once per second, broadcasting any locale message for that second, and calls game.start when
 * it reaches zero. resetCountdown cancels that loop and restores the full count. startTimer then
 * records a start time and loops every second, running submitted events whose deadline has passed
 * and publishing the nearest remaining one as nextEvent for the scoreboard.
 */
package cc.torrevan.blastingcrisis.game

import cc.torrevan.blastingcrisis.configuration.GlobalSettings
import cc.torrevan.blastingcrisis.misc.pluginScope
import cc.torrevan.blastingcrisis.taboolib.common.platform.function.adaptCommandSender
import cc.torrevan.blastingcrisis.taboolib.module.lang.getLocaleFile
import cc.torrevan.blastingcrisis.taboolib.platform.util.sendLang

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class GameTimer(private val game: Game) {
    private val events = ArrayList<Triple<Long, String, () -> Unit>>()
    private var timerJob: Job? = null
    private var countdownJob: Job? = null

    private var start = 0L
    var current = GlobalSettings.timeToStart

    /**
     * Set on the first tick of the timer loop, so reading it before startTimer runs throws.
     */
    lateinit var nextEvent: Triple<Duration, String, () -> Unit>
        private set

    fun beginCountdown() {
        countdownJob = pluginScope.launch {
            // With timeToStart 3, countdown shows seconds 3, 2 and 1, then game.start runs about
            // three seconds later.
            while (current > 0) {
                if (!isActive) return@launch
                countdown()
                current--
                delay(1000L)
            }
            game.start()
        }
    }

    private fun countdown() {
        game.scoreboard.sendScoreboard()

        game.broadcast {
            // Only seconds with a matching key, such as game_countdown_10, produce a message;
            // other seconds stay silent.
            if (getLocaleFile(adaptCommandSender(it))!!.nodes.containsKey("game_countdown_$current"))
                it.sendLang("game_countdown_$current")
        }
    }

    fun resetCountdown() {
        game.broadcast { it.sendLang("time_reset") }
        // Stops the running countdown loop; the next beginCountdown counts from the start again.
        countdownJob?.cancel()
        current = GlobalSettings.timeToStart
    }

    fun startTimer() {
        start = System.nanoTime()
        timerJob = pluginScope.launch {
            while (true) {
                // Deadlines are absolute nanoTime values, so an event is due once the clock passes
                // them.
                val toDos = events.filter { it.first <= System.nanoTime() }
                toDos.forEach { it.third.invoke() }
                events.removeAll(toDos.toSet())
                events.minByOrNull { it.first }.let {
                    if (it != null) {
                        // The remaining time is the deadline minus now; with nothing left, the
                        // scoreboard shows an infinite wait named "end".
                        nextEvent = Triple((it.first - System.nanoTime()).toDuration(DurationUnit.NANOSECONDS), it.second, it.third)
                    } else nextEvent = Triple(Duration.INFINITE, "end", { })
                }
                game.scoreboard.sendScoreboard()
                delay(1000L)
            }
        }
    }

    fun submitEvent(name: String, time: java.time.Duration, `do`: () -> Unit) {
        // The deadline is the offset added to start, so submitEvent must come after startTimer; a
        // 5-minute event becomes start + 300e9 ns.
        events.add(Triple(time.toNanos() + start, name, `do`))
    }
}
