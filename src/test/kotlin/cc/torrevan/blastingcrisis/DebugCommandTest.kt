/*
 * Each test starts a new server process through withServer, writes console lines that make players
 * join and run /debugcmd subcommands, and then checks the server's printed output with regexes.
 * The output goes into one queue, and await takes lines from it until the first match, so each
 * await only searches past the previous match. The order of the awaits therefore also checks the
 * order in which the lines appear. Entity ids taken from spawn packets are put into later
 * patterns, so those patterns only match packets about the same entity.
 */
package cc.torrevan.blastingcrisis

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DebugCommandTest {
    @Test
    fun `game join tells every player in the game and shows the waiting sidebar`() = withServer {
        // Both players join the server before either joins the game, so the message for B's join
        // has to reach A as well as B, and the sidebar reads 2/2 only once both are in.
        it.send("join A", "join B", "A /debugcmd game join", "B /debugcmd game join")
        it.await("""^\[A] chat: §aB §7加入了游戏$""")
        it.await("""^\[B] chat: §aB §7加入了游戏$""")
        // The sidebar lines are printed joined by " | ", and the pipes are escaped because a bare
        // | would be regex alternation.
        it.await("""^\[B] sidebar: §e§l爆破危机 \| §7等待玩家中 \| §f玩家: §a2/2$""")
    }

    @Test
    fun `game state sets the state and completes the state names`() = withServer {
        // The trailing space after "state " makes the last word empty, so tab completion offers
        // every state name; the lower-case counting_down shows that state names are taken
        // regardless of case.
        it.send("join A", "A /debugcmd game state counting_down", "A /debugcmd scoreboard", "A tab /debugcmd game state ")
        it.await("""^\[A] chat: changed to counting_down$""")
        it.await("""^\[A] sidebar: .*开始倒计时""")
        it.await("""^\[A] tab: \[WAITING, COUNTING_DOWN, START, FINISH]$""")
    }

    @Test
    fun `an unknown state and a second join are refused`() = withServer {
        // "nothing" matches no state, so the state stays at waiting, as the scoreboard that
        // follows shows; the first game join succeeds, and its join message is skipped by the
        // awaits, so only the second join is refused.
        it.send("join A", "A /debugcmd game state nothing", "A /debugcmd scoreboard", "A /debugcmd game join", "A /debugcmd game join")
        it.await("""^\[A] chat: NO STATE$""")
        it.await("""^\[A] sidebar: .*等待玩家中""")
        it.await("""^\[A] chat: §c你已经在游戏中了$""")
    }

    @Test
    fun `game timer counts down each second and starts the game`() = withServer {
        it.send("join A", "A /debugcmd game join", "A /debugcmd game timer")
        it.await("""^\[A] chat: §e游戏将在 §c10 §e秒后开始$""")
        // await returns every line from just after the 10-second message up to the 1-second
        // message, and nine sidebar updates fall in that span, one for each second of the
        // countdown.
        assertEquals(9, it.await("""^\[A] chat: §e游戏将在 §c1 §e秒后开始$""").count { line -> line.startsWith("[A] sidebar") })
        it.await("game test started\\.")
    }

    @Test
    fun `scoreboard shows the sidebar of each state`() = withServer {
        // Each state is set and then shown, and the upper-case names here are taken as well as the
        // lower-case one used above.
        it.send("join A", "A /debugcmd scoreboard", "A /debugcmd game state COUNTING_DOWN", "A /debugcmd scoreboard",
            "A /debugcmd game state FINISH", "A /debugcmd scoreboard")
        // The count is 0/2 because A is on the server but never ran game join.
        it.await("""^\[A] sidebar: §e§l爆破危机 \| §7等待玩家中 \| §f玩家: §a0/2$""")
        it.await("""^\[A] sidebar: §e§l爆破危机 \| §f玩家: §a0/2 \| §f开始倒计时: §a10$""")
        it.await("""^\[A] sidebar: §e§l爆破危机 \| §7游戏已结束$""")
        it.startGame("A")
        it.send("A /debugcmd scoreboard")
        // startGame returns once the sidebar shows 0:58, and the scoreboard is asked for a little
        // later, so the remaining time is matched as any value from 0:50 to 0:59.
        it.await("""^\[A] sidebar: §e§l爆破危机 \| §f下一事件: §awall_fall \| §f剩余时间: §a0:5\d \| 红队 §f村民: §a100 \| 绿队 §f村民: §a100 \| §f我方村民: §a100 \| §f击杀: §a0$""")
    }

    @Test
    fun `title and action bar reach the player`() = withServer {
        it.send("join A", "A /debugcmd title", "A /debugcmd actionBar")
        it.await("""^\[A] title: Title / sub$""")
        // The action bar is not sent as chat but as a chat packet whose field b is 2.
        it.await("""^\[A] packet PacketPlayOutChat a=This is an action bar msg b=2$""")
    }

    @Test
    fun `the debug villager spawns, is renamed, animated, updated, respawned and destroyed`() = withServer {
        it.send("join A", "A /debugcmd spawnEntity")
        // The villager's spawn is the living-entity spawn with b=120, and its id is captured so
        // that the hurt, die, update, respawn and destroy packets below can be tied to it.
        val id = it.capture("""^\[A] packet PacketPlayOutSpawnEntityLiving a=(\d+) b=120 """)
        // A second spawn packet, one with j=78, is the entity whose metadata carries the name, so
        // its id is captured separately for the rename check.
        val tag = it.capture("""^\[A] packet PacketPlayOutSpawnEntity a=(\d+) .* j=78 """)
        it.await("""^\[A] packet PacketPlayOutEntityMetadata a=$tag b=\[0=32, """)
        // All six commands are sent at once, and the awaits below must find their packets in this
        // same order.
        it.send("A /debugcmd rename Bob", "A /debugcmd hurt", "A /debugcmd die", "A /debugcmd update", "A /debugcmd respawn", "A /debugcmd destroy")
        // The rename reaches the name entity, not the villager, as entry 2 of its metadata.
        it.await("""^\[A] packet PacketPlayOutEntityMetadata a=$tag b=\[.* 2=A:Bob, """)
        // hurt and die show up as entity status 2 and 3 on the villager's id.
        it.await("""^\[A] packet PacketPlayOutEntityStatus a=$id b=2$""")
        it.await("""^\[A] packet PacketPlayOutEntityStatus a=$id b=3$""")
        it.await("""^\[A] packet PacketPlayOutEntityMetadata a=$id b=""")
        // respawn destroys the villager and spawns it again under the same id, and the final
        // destroy removes it again.
        it.await("""^\[A] packet PacketPlayOutEntityDestroy a=\[$id]$""")
        it.await("""^\[A] packet PacketPlayOutSpawnEntityLiving a=$id """)
        it.await("""^\[A] packet PacketPlayOutEntityDestroy a=\[$id]$""")
    }

    @Test
    fun `auto respawn re-sends the debug villager to a respawned player`() = withServer {
        it.send("join A", "A /debugcmd spawnEntity")
        val id = it.capture("""^\[A] packet PacketPlayOutSpawnEntityLiving a=(\d+) """)
        // The first autoRespawn switches the feature on, so that the respawn event that follows
        // re-sends the villager.
        it.send("A /debugcmd autoRespawn", "A respawn")
        it.await("""^\[A] chat: Auto Respawn is now true\.$""")
        // On respawn the villager is destroyed for A, the message is printed, and the villager is
        // spawned again with the id captured before.
        it.await("""^\[A] packet PacketPlayOutEntityDestroy a=\[$id]$""")
        it.await("""^\[A] chat: Respawning$""")
        it.await("""^\[A] packet PacketPlayOutSpawnEntityLiving a=$id """)
        // A second autoRespawn switches the feature back off.
        it.send("A /debugcmd autoRespawn")
        it.await("""^\[A] chat: Auto Respawn is now false\.$""")
    }

    @Test
    fun `genOre fills air around the player with ores for a minute`() = withServer {
        // The two block queries act as markers in the output: the first comes after 1220 ticks,
        // roughly the minute the generation runs, and the second comes 60 ticks after that.
        it.send("join A", "A /debugcmd genOre", "wait 1220", "block 0 0 0", "wait 60", "block 0 0 1")
        // The await stops at the first generation line, and last() is that line, which gives the
        // ore's name and position.
        val (ore, x, y, z) = Regex("""generating (\w+) at \((-?\d+), (-?\d+), (-?\d+)\)""")
            .find(it.await("generating \\w+ at").last())!!.destructured
        assertTrue(ore in listOf("COAL_ORE", "IRON_ORE", "GOLD_ORE", "DIAMOND_ORE"))
        // The ore lies in x and z from 0 to 20 and y from 72 to 92.
        assertTrue(x.toInt() in 0..20 && y.toInt() in 72..92 && z.toInt() in 0..20)
        // The first marker is awaited for up to 80 s, since the wait before it is longer than the
        // default 30 s timeout.
        it.await("""^\[world] block 0 0 0 is AIR$""", 80)
        // No generation line comes between the two markers, so the generation has stopped after
        // its minute.
        assertTrue(it.await("""^\[world] block 0 0 1 is AIR$""").none { line -> "generating" in line })
    }

    @Test
    fun `build mode lets its builder place what others may not`() = withServer {
        // The game has not started, so placing is refused to anyone not in build mode: A can place
        // while in build mode, B cannot, and after A leaves build mode A is refused too.
        it.send("join A", "join B", "A /debugcmd build_mode", "A place STONE 0 80 0", "B place STONE 0 81 0",
            "A /debugcmd build_mode", "A place STONE 0 82 0")
        it.await("""^\[A] chat: U r now in build mode$""")
        it.await("""^\[A] place STONE cancelled=false""")
        it.await("""^\[B] place STONE cancelled=true""")
        it.await("""^\[A] chat: U r no longer in build mode$""")
        it.await("""^\[A] place STONE cancelled=true""")
    }

    @Test
    fun `packets to DebugPlayer are logged and those to others are not`() = withServer {
        // Other's villager is spawned first and its id kept, so the test can check that this id
        // never turns up in the packet log.
        it.send("join DebugPlayer", "join Other", "Other /debugcmd spawnEntity")
        val other = it.capture("""^\[Other] packet PacketPlayOutSpawnEntityLiving a=(\d+) """)
        it.send("DebugPlayer /debugcmd spawnEntity")
        val id = it.capture("""^\[DebugPlayer] packet PacketPlayOutSpawnEntityLiving a=(\d+) """)
        it.send("DebugPlayer /debugcmd destroy")
        // The log prints the class name of each packet sent to DebugPlayer on its own line,
        // followed by its field values as console lines, here the id and then 120.
        it.await("^PacketPlayOutSpawnEntityLiving$")
        it.await("""^\[console] $id$""")
        it.await("""^\[console] 120$""")
        it.await("^PacketPlayOutEntityDestroy$")
        // The destroy packet's id list is logged as [id], and none of the logged lines up to it
        // mention Other's villager.
        val logged = it.await("""^\[console] \[$id]$""")
        assertTrue(logged.none { line -> other in line })
    }

    @Test
    fun `clicking the debug villager runs its handlers and goes no further`() = withServer {
        it.send("join A", "A /debugcmd spawnEntity")
        val id = it.capture("""^\[A] packet PacketPlayOutSpawnEntityLiving a=(\d+) """)
        // The first use hits the villager at a clicked point, and the second attacks entity 1,
        // which does not exist and so makes the server print its no-such-entity line.
        it.send("A use $id INTERACT_AT 0.5 1 0.5", "A use 1 ATTACK")
        it.await("Interacting with entity: $id$")
        it.await("type: INTERACT_AT$")
        it.await("vector: 0.5,1.0,0.5$")
        // The server reports the use of entity 1 but never the use of the villager, so the
        // handlers consumed that click.
        assertTrue(it.await("""^\[server] A used entity 1: no such entity$""").none { line -> "used entity $id" in line })
    }
}
