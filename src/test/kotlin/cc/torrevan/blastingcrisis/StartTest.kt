/*
 * Checks that the plug-in loads in a fresh server folder, printing its loading line during
 * startup, and that a player can join the game.
 */
package cc.torrevan.blastingcrisis

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
    @Test
    fun `the plug-in enables in a fresh folder and a player joins the game`() = withServer {
        // startup holds every line up to the server's Done line.
        assertTrue(it.startup.any { line -> line == "[console] §a| §7Loading BlastingCrisis" })
        it.send("join Steve", "Steve /debugcmd game join")
        it.await("""^\[Steve] chat: §aSteve §7加入了游戏$""")
    }
}
