/*
 * Holds the client ID and secret as Base64 AES-CBC blobs and decrypts each lazily on first read
 * with a key parsed from hex. TwitchChecker reads both when it builds requests, so a decryption
 * error surfaces at that first read.
 */
package aster.amo.onair.twitch

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts Twitch API credentials at runtime.
 */
object TwitchCredentials {
    private val KEY_HEX = "REPLACE_WITH_KEY_HEX"
    private val ENC_ID = "fTZxCtIeMCsZshB3nTTEinr2EeDv9Qubl6ulFNynktt02vWWb8+VojNhE5ACidoh"
    private val ENC_SECRET = "Ip46wPM5oDREO1rk72TK0/zj2CKfXpStGdSb0FrgC2KIblukWoEb05nuQPxDOWu8"

    val clientId: String by lazy { decrypt(ENC_ID) }
    val clientSecret: String by lazy { decrypt(ENC_SECRET) }

    /**
     * Each pair of hex digits becomes one byte, and a non-hex pair throws NumberFormatException.
     */
    private fun getKey(): ByteArray = KEY_HEX.chunked(2)
        .map { it.toInt(16).toByte() }
        .toByteArray()

    // Input layout: Base64 of a 16-byte IV followed by the AES-CBC ciphertext
    private fun decrypt(encrypted: String): String {
        val data = Base64.getDecoder().decode(encrypted)
        val iv = data.copyOfRange(0, 16)
        // Input shorter than 16 bytes makes copyOfRange throw.
        val ciphertext = data.copyOfRange(16, data.size)

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // AES accepts only 16-, 24- or 32-byte keys.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(getKey(), "AES"), IvParameterSpec(iv))

        return String(cipher.doFinal(ciphertext), Charsets.UTF_8)
    }
}
