/*
 * Checks that LinkDataManager.load keeps only entries whose keys parse as UUIDs: 'not-a-uuid',
 * '12345' and 'x' are dropped in each of the three files, while the good key's link, override and
 * custom status survive.
 */
package aster.amo.onair.data

import java.io.File
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class LinkDataManagerTest {
    @Test
    fun badUuidKeySkipsOnlyThatEntry() {
        val good = UUID.randomUUID()
        File("config").deleteRecursively()
        File("config").mkdirs()
        File("config/onair_links.json").writeText("{ \"not-a-uuid\": \"lost\", \"$good\": \"streamer\" }")
        File("config/onair_overrides.json").writeText("{ \"$good\": true, \"12345\": false }")
        File("config/onair_custom_status.json").writeText("{ \"x\": \"brb\", \"$good\": \"afk\" }")

        LinkDataManager.load()

        assertEquals(mapOf(good to "streamer"), LinkDataManager.getAllLinks())
        assertEquals(mapOf(good to true), LinkDataManager.getAllManualOverrides())
        assertEquals(mapOf(good to "afk"), LinkDataManager.getAllCustomStatuses())
    }
}
