/*
 * Tests how StatusManager picks the one status shown for a player from the registered providers:
 * the three built-in ones plus, in one test, a provider made on the spot. Before each test, setUp
 * deletes config, reloads the default config, registers the providers and empties the live channel
 * set. Player data is set through LinkDataManager and live channels through
 * TwitchProvider.updateLiveChannels, each test using a fresh random UUID. The extra provider is
 * unregistered in finally, so later tests do not see it even when a check fails.
 */
package aster.amo.onair.status

import aster.amo.onair.config.OnAirConfig
import aster.amo.onair.data.LinkDataManager
import aster.amo.onair.status.providers.CustomStatusProvider
import aster.amo.onair.status.providers.ManualProvider
import aster.amo.onair.status.providers.TwitchProvider
import java.io.File
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class StatusManagerTest {
    private val player = UUID.randomUUID()

    @BeforeEach
    fun setUp() {
        File("config").deleteRecursively()
        OnAirConfig.load()
        StatusManager.register(ManualProvider)
        StatusManager.register(CustomStatusProvider)
        StatusManager.register(TwitchProvider)
        TwitchProvider.updateLiveChannels(emptySet())
    }

    @Test
    fun manualOfflineStopsTheChainEvenWithACustomStatusOrALiveChannel() {
        LinkDataManager.linkPlayer(player, "streamer")
        TwitchProvider.updateLiveChannels(setOf("streamer"))
        LinkDataManager.setCustomStatus(player, "afk")
        // All three providers could apply here; the custom status outranks Twitch.
        assertEquals("custom", StatusManager.getActiveStatus(player)?.providerId)

        // A manual false override gives null rather than a lower provider's status.
        LinkDataManager.setManualOverride(player, false)
        assertNull(StatusManager.getActiveStatus(player))

        LinkDataManager.setManualOverride(player, true)
        assertEquals("manual", StatusManager.getActiveStatus(player)?.providerId)
    }

    @Test
    fun customStatusWithoutAConfiguredPrefixFallsThroughToTwitch() {
        // 'dancing' has no prefix in the default config, where only afk and brb exist, so it
        // yields no status.
        LinkDataManager.setCustomStatus(player, "dancing")
        assertNull(StatusManager.getActiveStatus(player))

        LinkDataManager.linkPlayer(player, "streamer")
        TwitchProvider.updateLiveChannels(setOf("streamer"))
        val status = StatusManager.getActiveStatus(player)
        assertEquals("twitch", status?.providerId)
        assertEquals(OnAirConfig.getTwitchLivePrefix(), status?.prefix)
    }

    @Test
    fun twitchLiveStateIsMatchedIgnoringCaseAndReplacedByEachUpdate() {
        LinkDataManager.linkPlayer(player, "MixedCase_Streamer")
        // The linked and live names differ only in case and still match.
        TwitchProvider.updateLiveChannels(setOf("mixedcase_STREAMER"))
        assertEquals("twitch", StatusManager.getActiveStatus(player)?.providerId)

        // Each update replaces the whole set, so the earlier channel is no longer live.
        TwitchProvider.updateLiveChannels(setOf("someone_else"))
        assertNull(StatusManager.getActiveStatus(player))
    }

    @Test
    fun providerOfAnotherModIsOrderedByPriority() {
        val event = object : StatusProvider {
            override val id = "event"
            // Priority 80 ranks this provider above the custom status and below the manual
            // override, as the two checks below expect.
            override val priority = 80
            override fun isActive(playerUUID: UUID) = playerUUID == player
            override fun getPrefix() = "&d[EVENT] &r"
        }
        StatusManager.register(event)
        try {
            LinkDataManager.setCustomStatus(player, "afk")
            // formattedPrefix is the raw prefix with its & codes turned into §.
            assertEquals("§d[EVENT] §r", StatusManager.getActiveStatus(player)?.formattedPrefix)

            LinkDataManager.setManualOverride(player, true)
            assertEquals("manual", StatusManager.getActiveStatus(player)?.providerId)
        } finally {
            StatusManager.unregister("event")
        }
    }
}
