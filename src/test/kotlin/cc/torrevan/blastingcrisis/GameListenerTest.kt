/*
 * Tests of the listener's rules: placing and breaking by area, TNT, build mode, teleport pads,
 * upgrade blocks, respawn, hunger, damage and ore drops. Most tests start a one-player game with
 * startGame, so A is on the red team and the coordinates follow the layout in the class comment.
 * Each result is read from the cancelled= flag the server prints for each event, and chat messages
 * are checked where the rule sends one.
 */
package cc.torrevan.blastingcrisis

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** One player alone starts the game by /debugcmd game timer, and is in the red team: home z -48..-34, wall z -33, mine z -32..-1. */
class GameListenerTest {
    @Test
    fun `a builder made after the start is asked before the TNT rule`() = withServer {
        // TNT at z -20, in A's mine, is refused at first; after build mode is switched on, the
        // same place goes through and spawns primed TNT, so the build mode check comes before the
        // TNT rule.
        it.startGame("A")
        it.send("A place TNT 0 72 -20")
        it.await("""^\[A] place TNT cancelled=true""")
        it.send("A /debugcmd build_mode", "A place TNT 0 72 -20")
        it.await("""^\[world] spawned PRIMED_TNT""")
        it.await("""^\[A] place TNT cancelled=false""")
    }

    @Test
    fun `after the start blocks are placed and broken where the areas allow`() = withServer {
        it.startGame("A")
        // These blocks are laid out first so that the break lines below have something to break:
        // stone on each wall, stone in A's home, and TNT in both homes.
        it.send("setblock 0 73 -33 STONE", "setblock 0 73 33 STONE", "setblock 0 72 -40 STONE", "setblock 1 72 -40 TNT", "setblock 1 72 40 TNT")
        // The map keeps its insertion order, and each entry pairs a console line with the
        // cancelled value expected for it.
        val refused = mapOf(
            "A place STONE 0 72 -20" to false, // mine
            "A break 0 72 -20" to false,
            "A place STONE 17 72 -10" to false, // side
            "A place STONE 0 72 -33" to false, // own wall
            "A break 0 73 -33" to true,
            "A break 0 73 33" to false, // other wall
            "A place STONE 0 72 33" to true,
            "A break 0 72 -40" to true, // own home, where no rule decides
            "A place STONE 0 72 0" to true, // centre wall, before it falls
            "A place TNT 0 72 40" to false, // TNT in the other home
            "A place TNT 0 72 -40" to true, // TNT in the own home
            "A place TNT 0 72 -20" to true, // TNT outside the homes
            "A break 1 72 -40" to false, // TNT broken in the own home
            "A break 1 72 40" to true, // TNT broken in the other home
        )
        // Each line is sent only after the previous result has been read, so the last place or
        // break line awaited belongs to the line just sent.
        for ((line, cancelled) in refused) {
            it.send(line)
            // The comma after the value keeps true and false from matching only part of a longer
            // word.
            assertTrue(it.await("""^\[A] (place|break) """).last().contains(" cancelled=$cancelled,"), line)
        }
        val messages = it.output.lines().filter { line -> line.startsWith("[A] chat: §c你不能") }
        // Seven of the entries are refused, and each refusal sends one message, in map order: own
        // wall break, other wall place, own home break, centre place, TNT in own home, TNT outside
        // the homes, and TNT broken in the other home.
        assertEquals(listOf("破坏这个方块", "在这里放置方块", "破坏这个方块", "在这里放置方块", "在这里放置方块", "在这里放置方块", "破坏这个方块"),
            messages.map { line -> line.substringAfter("你不能") })
    }

    @Test
    fun `a teleport pad sends a player of the game to its own mine`() = withServer {
        it.startGame("A")
        // B joins the server but not the game; both step on the pad at z -46 in the red home.
        it.send("join B", "B move 8 72 -46", "A move 8 72 -46")
        // Only A is moved, and A lands in its own mine, z -32 to -0.5.
        assertTrue(it.capture("""^\[A] teleported to .*,z=(-?[\d.]+),""").toDouble() in -32.0..-0.5)
        assertTrue("teleporting CraftPlayer{name=A} to battle field" in it.output && "[B] teleported" !in it.output)
    }

    @Test
    fun `right-clicking a team's upgrade block reaches that team`() = withServer {
        it.startGame("A")
        it.send("A interact -8 72 -47", "A interact -8 73 -47")
        // The await stops at the first upgrade line, and that line names the red team, which A
        // belongs to.
        assertEquals(1, it.await("interact team 红队 upgrade\\.$").count { line -> "upgrade." in line })
    }

    @Test
    fun `a player with a team respawns at its spawn and sees the team villagers again`() = withServer {
        it.startGame("A")
        // B has no team, so B respawns at the world spawn 0,72,0, while A respawns at the red
        // spawn.
        it.send("join B", "B respawn", "A respawn")
        it.await("""^\[B] teleported to Location\{world=world,x=0.0,y=72.0,z=0.0,""")
        it.await("""^\[A] teleported to Location\{world=world,x=0.5,y=72.0,z=-43.5,""")
        it.await("respawning for A", 5)
        // The lines from the second respawning message through the next villager spawn for A are
        // added to the lines read before it, and together they hold four destroy packets and two
        // spawn packets.
        val resent = it.await("respawning for A") + it.await("""^\[A] packet PacketPlayOutSpawnEntityLiving""")
        assertEquals(4, resent.count { line -> line.startsWith("[A] packet PacketPlayOutEntityDestroy") })
        assertEquals(2, resent.count { line -> line.startsWith("[A] packet PacketPlayOutSpawnEntityLiving") })
        // B is in no team and receives no villager packets at all.
        assertTrue(it.output.lines().none { line -> line.startsWith("[B] packet") })
    }

    @Test
    fun `hunger is cancelled and keeps the player full`() = withServer {
        it.send("join A", "A hunger 5")
        // The hunger change is cancelled and food and saturation stay at 20.
        it.await("""^\[A] hunger cancelled=true, food 20, saturation 20.0$""")
    }

    @Test
    fun `players take damage only once the game has started`() = withServer {
        // B never joins the game, yet damage to B is cancelled only before the start: after it, 4
        // damage takes B from 20 to 16 health.
        it.send("join B", "B damage 4")
        it.await("""^\[B] damage cancelled=true, health 20.0$""")
        it.startGame("A")
        it.send("B damage 4")
        it.await("""^\[B] damage cancelled=false, health 16.0$""")
    }

    @Test
    fun `iron and gold ore break into ingots where breaking is allowed`() = withServer {
        it.startGame("A")
        it.send("setblock 0 72 -20 IRON_ORE", "setblock 0 72 -40 GOLD_ORE", "A break 0 72 -20", "A break 0 72 -40", "block 0 72 -20", "block 0 72 -40")
        // Iron ore broken in the mine, where breaking is allowed, drops one iron ingot at the
        // block's centre and leaves air.
        it.await("""^\[world] dropped ItemStack\{IRON_INGOT x 1} at Location\{world=world,x=0.5,y=72.5,z=-19.5,""")
        it.await("""^\[world] block 0 72 -20 is AIR$""")
        // Gold ore in A's own home, where breaking is refused, stays in place and drops no ingot.
        assertTrue(it.await("""^\[world] block 0 72 -40 is GOLD_ORE$""").none { line -> "GOLD_INGOT" in line })
    }
}
