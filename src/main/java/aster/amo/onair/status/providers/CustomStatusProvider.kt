package aster.amo.onair.status.providers

import aster.amo.onair.config.OnAirConfig
import aster.amo.onair.data.LinkDataManager
import aster.amo.onair.status.StatusInfo
import aster.amo.onair.status.StatusProvider
import java.util.UUID

/**
 * Provides player-set custom status messages.
 *
 * Maps the stored status string to a configured prefix. If no mapping exists,
 * the status is treated as absent and the chain falls back to lower providers.
 */
object CustomStatusProvider : StatusProvider {

    override val id: String = "custom"
    override val priority: Int = 75

    override fun isActive(playerUUID: UUID): Boolean {
        val status = LinkDataManager.getCustomStatus(playerUUID) ?: return false
        return OnAirConfig.getCustomStatusPrefix(status) != null
    }

    /**
     * Prefixes are per stored status, so callers must read the prefix from getStatusInfo, not from
     * here.
     */
    override fun getPrefix(): String = "" // Dynamic prefix used in getStatusInfo

    override fun getStatusInfo(playerUUID: UUID): StatusInfo? {
        val status = LinkDataManager.getCustomStatus(playerUUID) ?: return null
        // A stored status with no configured prefix yields null rather than an inactive status, so
        // lower providers such as Twitch still get checked. This mirrors isActive.
        val prefix = OnAirConfig.getCustomStatusPrefix(status) ?: return null
        return StatusInfo(
            providerId = id,
            prefix = prefix,
            isActive = true,
            metadata = mapOf("status" to status)
        )
    }
}
