/*
 * Drives the whole program end to end: each test starts a separate JVM on the launcher class,
 * types console lines into it, and checks what it printed and the JSON it left under config in the
 * temporary directory. The lines are 'join', 'op', 'complete' or 'stop' lines, or a sender
 * followed by chat text or a slash command, with 'console' as a sender that is no player.
 * runServer needs the onair.build system property, naming a folder with compiled classes and a
 * classpath.txt.
 */
package aster.amo.onair

import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.io.path.readText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Each test runs the stand-in server as the README's start command does, in a fresh working directory. */
class ServerJobsTest {
    /**
     * JUnit makes a new directory for each test method, so two runs inside one test share it.
     */
    @TempDir
    lateinit var dir: Path

    /** Starts the server in dir, types the lines, ends the input (which stops it) and returns all it printed. */
    private fun runServer(vararg lines: String): String {
        // When the property is missing, the template yields the text null, and reading
        // null/classpath.txt throws before any process starts.
        val build = System.getProperty("onair.build")
        // Compiled classes go first, then the dependency path kept in classpath.txt; trim drops
        // the surrounding whitespace, such as its trailing newline.
        val classpath = "$build/classes" + File.pathSeparator + File("$build/classpath.txt").readText().trim()
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "-cp", classpath, "standin.launch.Launcher")
            .directory(dir.toFile()).redirectErrorStream(true).start()
        // Each line, the last included, ends with a newline so it is read in full; closing the
        // writer ends the server's input.
        process.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(lines.joinToString("\n", postfix = "\n")) }
        val finished = process.waitFor(60, TimeUnit.SECONDS)
        // A hung server is killed after 60 seconds, and what it printed is still read and shown by
        // the check below.
        if (!finished) process.destroyForcibly()
        val output = process.inputStream.readAllBytes().toString(Charsets.UTF_8)
        assertTrue(finished && process.exitValue() == 0, output)
        return output
    }

    /**
     * Compares whole lines, so a chat line that merely contains an expected line does not count.
     */
    private fun assertPrinted(output: String, vararg lines: String) {
        val printed = output.lines()
        for (line in lines) assertTrue(line in printed, "missing '$line' in:\n$output")
    }

    private fun config(): com.google.gson.JsonObject = JsonParser.parseString(dir.resolve("config/onair.json").readText()).asJsonObject

    @Test
    fun firstStartWritesTheDefaultConfigAndStartsTheChecker() {
        val output = runServer("stop")

        assertEquals(60, config()["checkIntervalSeconds"].asInt)
        assertEquals(setOf("afk", "brb"), config()["customStatuses"].asJsonObject.keySet())
        assertTrue(output.contains("[OnAir] Initialized!"), output)
        assertTrue(output.contains("[OnAir] Starting Twitch checker (interval: 60s)"), output)
    }

    @Test
    fun manualLiveOfflineAndAuto() {
        val output = runServer(
            "join Alice", "Alice /status live", "Alice one",
            "Alice /status set afk", "Alice /status offline", "Alice two",
            "Alice /status auto", "Alice three",
            "Alice /status link alice_tv", "Alice /status auto",
        )

        assertPrinted(output,
            "[Alice] You are now manually set as §aLIVE§r. Use /status auto to return to automatic detection.",
            "tablist add: Alice as §c⬤ §rAlice", "<§c⬤ §rAlice> one",
            "<Alice> two",
            "[Alice] Returned to automatic detection. Link a Twitch channel with /status link <channel>",
            "<Alice> three",
            "[Alice] Returned to automatic detection. Your linked channel 'alice_tv' will be checked.")
        // This slice covers only the time under the manual offline override, where the tab list
        // must show the bare name even though afk was set just before.
        val offline = output.substringAfter("manually set as §7OFFLINE").substringBefore("<Alice> two")
        assertPrinted(offline, "tablist add: Alice as Alice")
        assertFalse(offline.contains("tablist add: Alice as §"), offline)
    }

    @Test
    fun linkRelinkAndUnlink() {
        // 'abc' has three characters, below the minimum of four, so the link stays on
        // second_channel, which the first unlink names; the second unlink finds nothing.
        val output = runServer(
            "join Alice", "Alice /status link first_channel", "Alice /status link second_channel",
            "Alice /status link abc", "Alice /status unlink", "Alice /status unlink",
        )

        assertPrinted(output,
            "[Alice] Linked your account to Twitch channel 'first_channel'",
            "[Alice] Updated your linked Twitch channel from 'first_channel' to 'second_channel'",
            "[Alice] error: Invalid Twitch channel name. Must be 4-25 characters, alphanumeric and underscores only.",
            "[Alice] Unlinked your account from Twitch channel 'second_channel'",
            "[Alice] error: You don't have a linked Twitch channel")
    }

    @Test
    fun customStatusSetListCompleteAndClear() {
        // 'AFK' in capitals still picks the afk status, a bare set lists the names, and the
        // complete line, ending in a space, asks for every name.
        val output = runServer(
            "join Alice", "Alice /status set AFK", "Alice away",
            "Alice /status set dancing", "Alice /status set", "complete Alice /status set ",
            "Alice /status clear", "Alice /status clear", "Alice back",
        )

        assertPrinted(output,
            "[Alice] Status set to: §7[AFK] §rAlice§r. Use /status clear to remove.",
            "tablist add: Alice as §7[AFK] §rAlice", "<§7[AFK] §rAlice> away",
            "[Alice] error: Unknown status 'dancing'. Available: afk, brb",
            "[Alice]   brb: §e[BRB] §r(example)",
            "suggestions: afk, brb",
            "[Alice] Custom status cleared. Returning to automatic detection.",
            "[Alice] You don't have a custom status set.",
            "<Alice> back")
    }

    @Test
    fun statusReport() {
        val output = runServer(
            "join Alice", "Alice /status",
            "Alice /status link alice_tv", "Alice /status set brb", "Alice /status live", "Alice /status",
        )

        assertPrinted(output,
            "[Alice] Linked channel: §7None§r", "[Alice] Manual override: §eAutomatic", "[Alice] Current display: §7(no prefix)",
            "[Alice] Linked channel: alice_tv (§7OFFLINE§r)", "[Alice] Custom status: §e[BRB] §rbrb",
            "[Alice] Manual override: §aFORCED LIVE", "[Alice] Current display: §c⬤ §rAlice")
    }

    @Test
    fun prefixesAndListingAreForOpsOnly() {
        val output = runServer(
            "join Alice", "join Bob", "Bob /status prefix", "Bob /onair", "console /status live",
            "op Alice", "Alice /onair", "Alice /status live", "Bob /status link bob_tv",
            "Alice /status prefix", "Alice /status prefix twitch",
            "Alice /status prefix twitch &5[TV] &r", "Alice /status prefix manual &a[ON] &r", "Alice hi",
            "Alice /onair",
        )

        // Ops-only nodes are hidden from non-ops, so they get the generic unknown-command error,
        // exactly once per attempt, not a permission message.
        assertEquals(2, output.lines().count { it == "[Bob] error: Unknown or incomplete command" }, output)
        assertPrinted(output,
            "[console] error: This command can only be used by players",
            "[Alice] No players have linked channels or overrides.",
            "[Alice] Manual: §c⬤ §r(example)", "[Alice] Raw value: &c⬤ &r",
            "[Alice] Twitch live prefix updated to: §5[TV] §r(example)",
            "[Alice] Manual live prefix updated to: §a[ON] §r(example)",
            "tablist add: Alice as §a[ON] §rAlice", "<§a[ON] §rAlice> hi",
            "[Alice] §a[LIVE] §rAlice §e(forced live)", "[Alice] §7[OFF] §rBob -> bob_tv")
        // Prefixes are saved with & codes as typed, while messages show them as §.
        assertEquals("&5[TV] &r", config()["twitchLivePrefix"].asString)
        assertEquals("&a[ON] &r", config()["manualLivePrefix"].asString)
    }

    @Test
    fun prefixIsNotStackedOnANameThatHoldsItsText() {
        val output = runServer("join Alice", "op Alice", "Alice /status prefix manual Alice", "Alice /status live", "Alice hi")

        // With the manual prefix equal to the name, neither chat nor tab list shows the name
        // twice.
        assertPrinted(output, "<Alice> hi")
        assertPrinted(output.substringAfter("manually set as §aLIVE"), "tablist add: Alice as Alice")
    }

    @Test
    fun restartRestoresLinksOverridesAndCustomStatuses() {
        // The first run writes a manual override, a link and a custom status; the second run only
        // joins, so all three must come back from disk.
        runServer("join Alice", "Alice /status live", "join Bob", "Bob /status link bob_tv", "join Carol", "Carol /status set brb")
        val output = runServer("join Alice", "join Bob", "join Carol", "Bob /status")

        assertPrinted(output,
            "tablist add: Alice as §c⬤ §rAlice", "tablist add: Carol as §e[BRB] §rCarol",
            "[Bob] Linked channel: bob_tv (§7OFFLINE§r)")
    }
}
