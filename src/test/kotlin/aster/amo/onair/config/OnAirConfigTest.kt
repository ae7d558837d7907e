/*
 * Tests OnAirConfig.load against config/onair.json relative to the working directory, which setUp
 * deletes so each test starts with no file.
 */
package aster.amo.onair.config

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class OnAirConfigTest {
    private val file = File("config/onair.json")

    @BeforeEach
    fun setUp() {
        File("config").deleteRecursively()
    }

    @Test
    fun missingFileIsCreatedWithTheDefaults() {
        OnAirConfig.load()

        assertTrue(file.readText().contains("\"checkIntervalSeconds\": 60"))
        assertEquals(60, OnAirConfig.getCheckIntervalSeconds())
        assertEquals("&c⬤ &r", OnAirConfig.getManualLivePrefix())
        assertEquals(setOf("afk", "brb"), OnAirConfig.getCustomStatusNames())
    }

    @Test
    fun emptyOrMalformedFileFallsBackToTheDefaults() {
        file.parentFile.mkdirs()
        // An empty file and a truncated JSON value must both count as unreadable.
        for (broken in listOf("", "{ \"checkIntervalSeconds\": ")) {
            // Loading a valid interval of 5 first proves the defaults replace earlier values.
            file.writeText("{ \"checkIntervalSeconds\": 5, \"customStatuses\": {} }")
            OnAirConfig.load()
            assertEquals(5, OnAirConfig.getCheckIntervalSeconds())

            file.writeText(broken)
            OnAirConfig.load()
            assertEquals(60, OnAirConfig.getCheckIntervalSeconds())
            assertEquals(setOf("afk", "brb"), OnAirConfig.getCustomStatusNames())
            // The broken file is left as it was, not overwritten with defaults.
            assertEquals(broken, file.readText())
        }
    }
}
