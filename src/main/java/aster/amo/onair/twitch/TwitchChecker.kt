/*
 * Polls the Twitch Helix streams endpoint on one daemon thread at a fixed rate and hands the set
 * of lowercase logins found live to onUpdate. Each tick reads channel names from LinkDataManager,
 * ensures an app access token from the client-credentials grant, then queries the names in batches
 * and merges the results. accessToken and tokenExpiresAt are shared by ensureAccessToken and
 * checkBatch, so a 401 in any batch clears the token and the next tick fetches a new one. Polling
 * starts only after start, and stop ends it.
 */
package aster.amo.onair.twitch

import aster.amo.onair.data.LinkDataManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.slf4j.LoggerFactory
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Periodically checks Twitch for online streamers via Helix API.
 */
class TwitchChecker(
    private val checkIntervalSeconds: Int,
    private val onUpdate: (Set<String>) -> Unit
) {
    private val LOGGER = LoggerFactory.getLogger("LiveNow/TwitchChecker")
    private val GSON = Gson()
    /**
     * One client with a 10-second connect timeout serves both the token request and every streams
     * query.
     */
    private val httpClient = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10))
        .build()

    /**
     * Null before start and after stop.
     */
    private var scheduler: ScheduledExecutorService? = null
    private var accessToken: String? = null
    /**
     * Epoch milliseconds at which accessToken lapses; 0 means none has been fetched yet.
     */
    private var tokenExpiresAt: Long = 0

    fun start() {
        LOGGER.info("[OnAir] Starting Twitch checker (interval: ${checkIntervalSeconds}s)")

        scheduler = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "OnAir-TwitchChecker").apply { isDaemon = true }
        }

        // The zero initial delay runs the first check at once, and the single thread means a slow
        // run delays the next one instead of overlapping it.
        scheduler?.scheduleAtFixedRate(
            { checkAllChannels() },
            0,
            checkIntervalSeconds.toLong(),
            TimeUnit.SECONDS
        )
    }

    fun stop() {
        LOGGER.info("[OnAir] Stopping Twitch checker")
        // shutdown cancels further periodic runs but lets a check already in progress finish.
        scheduler?.shutdown()
        scheduler = null
    }

    private fun checkAllChannels() {
        try {
            val channels = LinkDataManager.getAllChannels()
            if (channels.isEmpty()) {
                // An empty set is still reported, so listeners drop any earlier live channels.
                onUpdate(emptySet())
                return
            }

            if (!ensureAccessToken()) {
                LOGGER.error("[OnAir] Failed to obtain access token")
                return
            }

            val liveChannels = mutableSetOf<String>()

            // For example, 250 channels become batches of 100, 100 and 50, with one request each.
            channels.chunked(100).forEach { batch ->
                liveChannels.addAll(checkBatch(batch))
            }

            // A 401 cleared the token, so this partial set is not sent.
            if (accessToken == null) return
            onUpdate(liveChannels)
        } catch (e: Exception) {
            // Catching here keeps the exception inside the task, so the scheduler keeps running
            // later ticks.
            LOGGER.error("[OnAir] Error checking Twitch channels", e)
        }
    }

    private fun checkBatch(channels: List<String>): Set<String> {
        // A null token means an earlier batch in this run got a 401, so later batches send
        // nothing.
        val token = accessToken ?: return emptySet()

        // Each name is encoded and repeated as its own parameter, e.g. a and b give
        // user_login=a&user_login=b.
        val queryParams = channels.joinToString("&") { "user_login=${URLEncoder.encode(it, Charsets.UTF_8)}" }
        val url = "https://api.twitch.tv/helix/streams?$queryParams"

        val request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .header("Authorization", "Bearer $token")
            .header("Client-Id", TwitchCredentials.clientId)
            .GET()
            .timeout(Duration.ofSeconds(10))
            .build()

        val response = httpClient.send(request, HttpResponse.BodyHandlers.ofString())

        // Clearing the token forces ensureAccessToken to fetch a new one on the next run, and
        // keeps this run from reporting.
        if (response.statusCode() == 401) {
            accessToken = null
            return emptySet()
        }

        // The token is kept here, so the run still reports, just without this batch's channels.
        if (response.statusCode() != 200) {
            LOGGER.error("[OnAir] Twitch API error: ${response.statusCode()}")
            return emptySet()
        }

        val json = GSON.fromJson(response.body(), JsonObject::class.java)
        val data = json.getAsJsonArray("data") ?: return emptySet()

        // Entries without user_login are dropped.
        return data.mapNotNull { stream ->
            stream.asJsonObject.get("user_login")?.asString?.lowercase()
        }.toSet()
    }

    private fun ensureAccessToken(): Boolean {
        // The token is refreshed from one minute before expiry, e.g. expires_in 3600 fetched at
        // t=0 is renewed on the first check after t=3540 s.
        if (accessToken != null && System.currentTimeMillis() < tokenExpiresAt - 60000) {
            return true
        }

        val request = HttpRequest.newBuilder()
            .uri(URI.create("https://id.twitch.tv/oauth2/token"))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(
                "client_id=${TwitchCredentials.clientId}&client_secret=${TwitchCredentials.clientSecret}&grant_type=client_credentials"
            ))
            .timeout(Duration.ofSeconds(10))
            .build()

        try {
            val response = httpClient.send(request, HttpResponse.BodyHandlers.ofString())

            if (response.statusCode() != 200) {
                LOGGER.error("[OnAir] Failed to get access token: ${response.statusCode()}")
                return false
            }

            val json = GSON.fromJson(response.body(), JsonObject::class.java)
            accessToken = json.get("access_token")?.asString
            // A missing expires_in falls back to 3600 seconds.
            val expiresIn = json.get("expires_in")?.asLong ?: 3600L

            // accessToken was already assigned above, so a missing field leaves it null.
            if (accessToken == null) {
                LOGGER.error("[OnAir] No access_token in response")
                return false
            }

            // expires_in is in seconds, so it is scaled to milliseconds.
            tokenExpiresAt = System.currentTimeMillis() + (expiresIn * 1000)
            return true
        } catch (e: Exception) {
            LOGGER.error("[OnAir] Error getting access token", e)
            return false
        }
    }
}
