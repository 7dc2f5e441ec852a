package cc.torrevan.blastingcrisis

import org.junit.jupiter.api.Assertions.fail
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Runs [test] against a new server; JUnit only runs test methods that return Unit. */
fun withServer(test: (Server) -> Unit) = Server().use(test)

/** The stand-in server with the plug-in, in a fresh folder and a fresh JVM, driven by console lines. */
class Server : AutoCloseable {
    private val folder = Files.createTempDirectory("server").toFile()
    private val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
        "-cp", System.getProperty("java.class.path"), "org.bukkit.craftbukkit.MainKt")
        .directory(folder).redirectErrorStream(true).start()
    private val lines = LinkedBlockingQueue<String>()
    val output = StringBuffer()
    val startup: List<String>

    init {
        thread(isDaemon = true) { process.inputStream.bufferedReader().forEachLine { output.appendLine(it); lines.put(it) } }
        startup = await("""^\[server] Done""")
    }

    fun send(vararg consoleLines: String) = process.outputStream.run {
        write(consoleLines.joinToString("") { it + "\n" }.toByteArray())
        flush()
    }

    /** The lines read until one that [pattern] finds, that one last. */
    fun await(pattern: String, seconds: Long = 30): List<String> {
        val regex = Regex(pattern)
        val read = ArrayList<String>()
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (read.lastOrNull()?.let(regex::containsMatchIn) != true) {
            read += lines.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)
                ?: fail("no line like $pattern in $seconds s; last read:\n" + read.takeLast(40).joinToString("\n"))
        }
        return read
    }

    /** The first group of [pattern] in the line awaited. */
    fun capture(pattern: String) = Regex(pattern).find(await(pattern).last())!!.groupValues[1]

    /**
     * The default game with these players, started by the countdown (or, for one player, by /debugcmd game timer),
     * once the timer runs; answers which players are in the red team, whose spawn lies at z < 0.
     */
    fun startGame(vararg names: String): Map<String, Boolean> {
        names.forEach { send("join $it", "$it /debugcmd game join") }
        if (names.size == 1) send("${names[0]} /debugcmd game timer")
        val red = HashMap<String, Boolean>()
        while (red.size < names.size) {
            val (name, z) = Regex("""^\[(\w+)] teleported to .*z=(-?[\d.]+)""").find(await(" teleported to ").last())!!.destructured
            red[name] = z.toDouble() < 0
        }
        await("剩余时间: §a0:58")
        return red
    }

    override fun close() {
        send("stop")
        process.waitFor(10, TimeUnit.SECONDS)
        process.destroyForcibly()
        folder.deleteRecursively()
    }
}
