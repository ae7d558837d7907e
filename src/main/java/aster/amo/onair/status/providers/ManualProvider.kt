package aster.amo.onair.status.providers

import aster.amo.onair.config.OnAirConfig
import aster.amo.onair.data.LinkDataManager
import aster.amo.onair.status.StatusInfo
import aster.amo.onair.status.StatusProvider
import java.util.UUID

/**
 * Manual status provider - highest priority.
 * Reads a manual On Air override for the player.
 *
 * States:
 * - TRUE: Manually set to live (always shows prefix)
 * - FALSE: Manually set to offline (stops the chain, won't fall back to lower providers)
 * - NULL: No manual override (falls back to lower priority providers like Twitch)
 */
object ManualProvider : StatusProvider {

    /**
     * StatusManager matches this exact string to stop the chain, so renaming the ID disables the
     * offline override.
     */
    override val id: String = "manual"
    override val priority: Int = 100 // Highest priority

    override fun isActive(playerUUID: UUID): Boolean {
        // Both an unset override (null) and an explicit false count as inactive here.
        return LinkDataManager.getManualOverride(playerUUID) == true
    }

    override fun getPrefix(): String = OnAirConfig.getManualLivePrefix()

    override fun getStatusInfo(playerUUID: UUID): StatusInfo? {
        val override = LinkDataManager.getManualOverride(playerUUID)
        return when (override) {
            true -> StatusInfo(
                providerId = id,
                prefix = getPrefix(),
                isActive = true,
                metadata = mapOf("type" to "manual_live")
            )
            // Returning an inactive status instead of null is what stops StatusManager from
            // consulting Twitch and Custom.
            false -> StatusInfo(
                providerId = id,
                prefix = "",
                isActive = false, // This stops the provider chain
                metadata = mapOf("type" to "manual_offline")
            )
            null -> null // Let lower priority providers handle it
        }
    }

    /**
     * Check if player is manually set to offline (overrides all other providers)
     */
    fun isManuallyOffline(playerUUID: UUID): Boolean {
        // TwitchProvider calls this to suppress itself regardless of chain order.
        return LinkDataManager.getManualOverride(playerUUID) == false
    }
}
