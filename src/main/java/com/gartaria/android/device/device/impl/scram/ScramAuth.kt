package com.gartaria.android.device.device.impl.scram

import com.gartaria.android.core.hexstr
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.device.impl.model.ScramLoginParams

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * SCRAM login (RFC 5802 computation with SHA-256): login with the user and a client nonce, prove
 * the password with loginProof, then check the server proof. A successful login gives a 16-byte
 * AES session key. The proof maths are static so the device side can reuse them.
 */
class ScramAuth(private val device: GartaRiaDevice) {

    class Credentials(val user: String, val password: String)

    /**
     * Null until login succeeds.
     */
    var sessionKey: ByteArray? = null
        private set

    @Throws(Exception::class)
    fun login(credentials: Credentials) {
        // The nonce is sent as unsigned and formatted from the same Int bits in authMessage, so
        // both sides use one value.
        val clientNonce = SecureRandom().nextInt()
        val first = device.service.scram.login(ScramLoginParams(credentials.user, clientNonce.toUInt())).get()
        val iterations = first.iterationNumber.toInt()
        val salted = saltedPassword(credentials.password, first.salt, iterations)
        val message = authMessage(credentials.user, clientNonce, first.serverNonce.toInt(), first.salt, iterations)
        val received = device.service.scram.loginProof(clientProof(salted, message)).get()
        val expected = serverProof(salted, message)
        // Constant-time comparison, so timing does not reveal how many leading bytes match.
        if (!MessageDigest.isEqual(received, expected)) {
            throw InvalidServerKeyError(received, expected)
        }
        // Set only after the server proof matches. Any failure above leaves the previous value in
        // place.
        sessionKey = deriveSessionKey(salted, message)
    }

    companion object {
        private const val HMAC = "HmacSHA256"

        /**
         * SaltedPassword = PBKDF2-HMAC-SHA256(password, salt, iterations), 32 bytes.
         */
        @JvmStatic
        fun saltedPassword(password: String, salt: ByteArray, iterations: Int): ByteArray {
            // 256 is the key length in bits, which gives 32 bytes.
            val spec = PBEKeySpec(password.toCharArray(), salt, iterations, 256)
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        }

        /**
         * The RFC 5802 AuthMessage (client-first-bare, server-first, client-final-without-proof)
         * with the 4-byte nonces as 8 hex digits and the salt in hex. The user is taken as the
         * 16-byte login field carries it.
         */
        @JvmStatic
        fun authMessage(user: String, clientNonce: Int, serverNonce: Int, salt: ByteArray, iterations: Int): ByteArray {
            val name = user.trimEnd('\u0000').take(16)
            // Java formatting writes a negative Int in two's complement, so -1 becomes ffffffff,
            // always 8 digits.
            val c = "%08x".format(clientNonce)
            val nonce = c + "%08x".format(serverNonce)
            // "biws" is base64 of the GS2 header "n,,". Every field and separator must match the
            // device's message byte for byte, or both proofs differ.
            return "n=$name,r=$c,r=$nonce,s=${salt.hexstr},i=$iterations,c=biws,r=$nonce".toByteArray(Charsets.UTF_8)
        }

        /**
         * ClientProof = ClientKey XOR HMAC(StoredKey, AuthMessage), 32 bytes.
         */
        @JvmStatic
        fun clientProof(saltedPassword: ByteArray, authMessage: ByteArray): ByteArray {
            val clientKey = hmac(saltedPassword, "Client Key".toByteArray(Charsets.UTF_8))
            val signature = hmac(storedKey(saltedPassword), authMessage)
            // Both HMAC-SHA256 outputs are 32 bytes, so the indices line up.
            return ByteArray(clientKey.size) { (clientKey[it].toInt() xor signature[it].toInt()).toByte() }
        }

        /**
         * ServerSignature = HMAC(HMAC(SaltedPassword, "Server Key"), AuthMessage), 32 bytes.
         */
        @JvmStatic
        fun serverProof(saltedPassword: ByteArray, authMessage: ByteArray): ByteArray {
            return hmac(hmac(saltedPassword, "Server Key".toByteArray(Charsets.UTF_8)), authMessage)
        }

        /**
         * First 16 bytes of HMAC(StoredKey, "Session Key" + AuthMessage).
         */
        @JvmStatic
        fun deriveSessionKey(saltedPassword: ByteArray, authMessage: ByteArray): ByteArray {
            // copyOf(16) keeps the first 16 of the 32 bytes, which is the AES-128 key length.
            return hmac(storedKey(saltedPassword), "Session Key".toByteArray(Charsets.UTF_8) + authMessage).copyOf(16)
        }

        /**
         * StoredKey = SHA-256(HMAC(SaltedPassword, "Client Key")).
         */
        private fun storedKey(saltedPassword: ByteArray): ByteArray {
            val clientKey = hmac(saltedPassword, "Client Key".toByteArray(Charsets.UTF_8))
            return MessageDigest.getInstance("SHA-256").digest(clientKey)
        }

        private fun hmac(key: ByteArray, data: ByteArray): ByteArray {
            // A new Mac is made per call, because a Mac instance holds its key and is not
            // thread-safe.
            val mac = Mac.getInstance(HMAC)
            mac.init(SecretKeySpec(key, HMAC))
            return mac.doFinal(data)
        }
    }
}
