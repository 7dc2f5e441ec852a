/*
 * Tests of a game's course: the countdown as players join and leave, team assignment, the team
 * villagers and their names, ore and item generators, the fall of the centre wall, TNT damage to
 * villagers, elimination and the end of the game. Two-player games come from startGame, whose map
 * says which player is red, and the other team's home is chosen from it as z 40 or -40. Checks
 * read the sidebar, chat and packet lines in order, and output is searched as a whole where order
 * does not matter.
 */
package cc.torrevan.blastingcrisis

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.math.absoluteValue

class GameTest {
    @Test
    fun `the second player starts the countdown and the game starts at its end`() = withServer {
        it.send("join A", "join B", "A /debugcmd game join", "B /debugcmd game join")
        val countdown = it.await("game test started\\.")
        // The text after the last §a in each of A's sidebars is the player count before the
        // countdown and the seconds left during it.
        val sidebars = countdown.filter { line -> line.startsWith("[A] sidebar") }.map { line -> line.substringAfterLast("§a") }
        // A's join gives 1/2 and B's gives 2/2, and then one sidebar comes each second, from 10
        // down to 1.
        assertEquals(listOf("1/2", "2/2") + (10 downTo 1).map(Int::toString), sidebars)
        // The chat message comes only at 10, 5, 3, 2 and 1 seconds.
        assertEquals(listOf(10, 5, 3, 2, 1).map { n -> "[B] chat: §e游戏将在 §c$n §e秒后开始" },
            countdown.filter { line -> line.startsWith("[B] chat: §e游戏将在") })
    }

    @Test
    fun `the countdown goes on with half the players, and stops and starts over with fewer`() = withServer {
        it.send("join A", "join B", "A /debugcmd game join", "B /debugcmd game join")
        it.await("""^\[B] chat: §e游戏将在 §c10 §e秒后开始$""")
        // With one of two players left, the countdown goes on, and the sidebar shows 1/2 next to
        // it.
        it.send("A quit")
        it.await("""^\[B] chat: §cA §7离开了游戏$""")
        it.await("""^\[B] sidebar: .*1/2 \| §f开始倒计时""")
        // Once B leaves too, C joins alone and 240 ticks pass, which is longer than the 10-second
        // countdown.
        it.send("B quit", "join C", "C /debugcmd game join", "wait 240", "C /debugcmd scoreboard")
        it.await("""^\[C] sidebar: .*等待玩家中 \| §f玩家: §a1/2$""")
        // This second await reaches the sidebar sent by the scoreboard command, and no start
        // message appears before it, so the countdown did not carry on with C alone.
        assertTrue(it.await("""^\[C] sidebar: .*等待玩家中 \| §f玩家: §a1/2$""").none { line -> "started" in line })
        it.send("join D", "D /debugcmd game join")
        // With D, the countdown starts over from 10.
        it.await("""^\[D] sidebar: .*开始倒计时: §a10$""")
    }

    @Test
    fun `a third player joining during the countdown neither restarts it nor starts the game twice`() = withServer {
        it.send("join A", "join B", "join C", "A /debugcmd game join", "B /debugcmd game join")
        it.await("""^\[A] chat: §e游戏将在 §c10 §e秒后开始$""")
        it.send("C /debugcmd game join")
        // The lines read up to the 0:57 sidebar span the rest of the countdown and the game's
        // first seconds.
        val lines = it.await("剩余时间: §a0:57")
        assertEquals(1, lines.count { line -> "game test started." in line })
        // With C joined the count reads 3/2, and the 5-second sidebar appears only once, so the
        // countdown did not restart when C joined.
        assertEquals(1, lines.count { line -> line.endsWith("[A] sidebar: §e§l爆破危机 | §f玩家: §a3/2 | §f开始倒计时: §a5") })
    }

    @Test
    fun `the start puts players in teams, shows the villagers and runs the generators`() = withServer {
        // One player is red and the other is not, so each team gets one player.
        assertEquals(setOf(true, false), it.startGame("A", "B").values.toSet())
        for (player in listOf("A", "B")) {
            // Each player is sent two type-120 spawns, one for each team's villager.
            assertEquals(2, it.output.lines().count { line -> line.startsWith("[$player] packet PacketPlayOutSpawnEntityLiving") && " b=120 " in line })
        }
        val (x, y, z) = Regex("""generating \w+_ORE at \((-?\d+), (-?\d+), (-?\d+)\)""")
            .find(it.await("generating \\w+_ORE at").last())!!.destructured.toList().map(String::toInt)
        // An ore lies at y 72 to 78, either in a side strip with |x| from 15 to 19 and |z| from 1
        // to 48, or in a mine with |x| up to 13 and |z| from 1 to 32.
        val side = x.absoluteValue in 15..19 && z.absoluteValue in 1..48
        assertTrue(y in 72..78 && (side || x.absoluteValue <= 13 && z.absoluteValue in 1..32))
        // Items are generated at three points in each home, and the two homes mirror each other in
        // z.
        for (point in listOf("-5.0,72.0,-44.0", "5.0,72.0,-44.0", "0.0,72.0,-48.0", "-5.0,72.0,44.0", "5.0,72.0,44.0", "0.0,72.0,48.0")) {
            assertTrue("Generate Item at $point" in it.output)
        }
        // The last point produces another item within 10 s, so the item generators keep running.
        it.await("Generate Item at 0.0,72.0,48.0", 10)
    }

    @Test
    fun `each viewer sees its own name on the team villagers, with the health after each hit`() = withServer {
        val red = it.startGame("A", "B")
        // A name is seen when any packet to that player carries it as metadata entry 2.
        fun sees(player: String, name: String) = it.output.lines().any { line -> line.startsWith("[$player] packet") && "2=$name, " in line }
        for (player in listOf("A", "B")) {
            assertTrue(sees(player, "§a我方村民 §f生命 100") && sees(player, "§c敌方村民 §f生命 100"))
        }
        // A places TNT in the other team's home: z 40 when A is red, and -40 otherwise.
        it.send("A place TNT 0 72 ${if (red["A"]!!) 40 else -40}")
        it.await("villager damaged")
        // One hit takes a villager from 100 to 75 health, and each viewer sees the new value under
        // that viewer's own label.
        assertTrue(sees("A", "§c敌方村民 §f生命 75") && sees("B", "§a我方村民 §f生命 75"))
    }

    @Test
    fun `a minute after the start the centre wall falls and may be built on`() = withServer {
        // Stone placed at these two points before the start shows that the whole centre wall is
        // cleared when it falls.
        it.send("setblock 0 72 0 STONE", "setblock 13 78 0 STONE")
        it.startGame("A", "B")
        it.send("A place STONE 5 72 0")
        it.await("""^\[A] place STONE cancelled=true""")
        // The wall falls when the timer runs out, so the 0:05 sidebar is awaited for up to 70 s.
        it.await("""^\[A] sidebar: .* §f剩余时间: §a0:05 \|""", 70)
        it.await("""^\[A] chat: §e中间的墙倒塌了!$""")
        // The 2-tick wait lets the fall finish before the blocks are queried and the centre is
        // built on.
        it.send("wait 2", "block 0 72 0", "block 13 78 0", "A place STONE 5 72 0", "A break 5 72 0")
        it.await("""^\[world] block 0 72 0 is AIR$""")
        it.await("""^\[world] block 13 78 0 is AIR$""")
        it.await("""^\[A] place STONE cancelled=false""")
        it.await("""^\[A] break cancelled=false""")
    }

    @Test
    fun `TNT in the other home hurts its villager until the team is out and the game ends`() = withServer {
        val red = it.startGame("A", "B")
        val otherHome = if (red["A"]!!) 40 else -40
        // Four TNT are placed one block apart in the other home.
        it.send(*(1..4).map { x -> "A place TNT $x 72 $otherHome" }.toTypedArray())
        it.await("""^\[world] spawned PRIMED_TNT #\d+ at Location\{world=world,x=4.0,y=72.5,z=$otherHome.0,""")
        // At 25 per hit, the four hits take the villager from 100 to 0, and the team is eliminated
        // within 10 s.
        val hits = it.await("""^\[A] chat: §c${if (red["A"]!!) "绿队" else "红队"} §7被淘汰了$""", 10)
        assertEquals(4, hits.count { line -> line.startsWith("[A] packet PacketPlayOutEntityStatus") && line.endsWith(" b=2") })
        // Three of the TNT are reported primed with radius 0 and then removed.
        assertEquals(3, hits.count { line -> line.matches(Regex("""\[world] TNT #\d+ primed: cancelled=false, radius=0.0; removed""")) })
        assertTrue(hits.any { line -> line.startsWith("[A] packet PacketPlayOutEntityStatus") && line.endsWith(" b=3") })
        // The elimination comes before the message that the game is over.
        assertTrue(hits.none { line -> "游戏结束" in line })
        it.await("""^\[A] chat: §6游戏结束!$""")
        it.await("""^\[A] sidebar: .*村民: §a0 \|""")
        // After the end the villagers are destroyed for A within 5 s.
        it.await("""^\[A] packet PacketPlayOutEntityDestroy""", 5)
        it.send("A place TNT 5 72 $otherHome")
        // TNT placed after the end is cancelled when it is primed.
        it.await("""^\[world] TNT #\d+ primed: cancelled=true, radius=0.0; removed$""", 10)
    }

    @Test
    fun `a player who quits after the start leaves an empty team, which is out`() = withServer {
        val red = it.startGame("A", "B")
        // B's team is left without players, so it is eliminated and the game ends.
        it.send("B quit")
        it.await("""^\[A] chat: §c${if (red["B"]!!) "红队" else "绿队"} §7被淘汰了$""")
        it.await("""^\[A] chat: §6游戏结束!$""")
        // The two block queries, 20 and then 120 ticks apart, act as markers, and no ore or item
        // generation line falls between them, so the generators stop at the end.
        it.send("wait 20", "block 0 0 0", "wait 120", "block 0 0 1")
        it.await("""^\[world] block 0 0 0 is""")
        assertTrue(it.await("""^\[world] block 0 0 1 is""", 15).none { line -> "generat" in line || "Generate Item" in line })
    }
}
