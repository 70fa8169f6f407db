package com.obledex.app.core.utils

import java.security.SecureRandom

/**
 * Random URL-safe ids in the NanoID alphabet (64 symbols, 6 bits a character).
 */
object NanoIdUtils {
    private val random = SecureRandom()
    private val alphabet = "_-0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()

    fun randomNanoId(size: Int = 21): String = buildString(size) {
        repeat(size) { append(alphabet[random.nextInt(alphabet.size)]) }
    }
}
