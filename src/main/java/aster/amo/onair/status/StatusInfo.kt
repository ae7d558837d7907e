package aster.amo.onair.status

/**
 * Information about a player's status
 */
data class StatusInfo(
    /** The provider ID that generated this status */
    val providerId: String,
    /** The raw prefix string (with & color codes) */
    val prefix: String,
    /** Whether the player is currently active/on air */
    val isActive: Boolean,
    /** Additional provider-specific metadata */
    val metadata: Map<String, Any> = emptyMap()
) {
    /** Convert the prefix to § color codes */
    val formattedPrefix: String
        get() = prefix.replace('&', '§')
}
