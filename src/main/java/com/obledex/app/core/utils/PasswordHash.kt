package com.obledex.app.core.utils

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts a password for storage with AES under a fresh random salt; the salt and the encrypted
 * value are given as text through [Base64], and decryptPassword gives the password back.
 */
class PasswordHash(private val base64: Base64) {

    interface Base64 {
        fun encode(value: ByteArray): String
        fun decode(value: String): ByteArray
    }

    /**
     * Returns (salt, hash).
     */
    fun encryptPassword(password: String): Pair<String, String> {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val hash = cipher(Cipher.ENCRYPT_MODE, salt).doFinal(password.toByteArray(Charsets.UTF_8))
        return base64.encode(salt) to base64.encode(hash)
    }

    fun decryptPassword(salt: String, hash: String): String =
        String(cipher(Cipher.DECRYPT_MODE, base64.decode(salt)).doFinal(base64.decode(hash)), Charsets.UTF_8)

    private fun cipher(mode: Int, salt: ByteArray): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(salt), "AES")
        init(mode, key, IvParameterSpec(salt))
    }
}
