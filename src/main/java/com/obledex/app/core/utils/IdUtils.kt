/*
 * Generates random identifiers from a 62-character alphanumeric alphabet. The command, match, chat
 * and default ids all use the 10-character SecureRandom generator, and user-id validation checks
 * only the length.
 */
package com.obledex.app.core.utils

import java.security.SecureRandom
import java.util.UUID

object IdUtils {
  private const val chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
  private const val charsLen = chars.length
  
  // secureRandom is thread-safe
  private val secureRandom = SecureRandom()
  
  fun generateId(): String {
    return generateId(10)
  }
  
  internal fun generateId(length: Int): String {
    val sb = StringBuilder()
    for (i in 0 until length) {
      // Each character is uniform over 62 symbols, so 10 characters give 62^10, about 8.4e17,
      // combinations.
      val nextIndex = secureRandom.nextInt(charsLen)
      sb.append(chars[nextIndex])
    }
    
    return sb.toString()
  }
  
  fun generateId2(length: Int): String {
    // Emits base-62 digits of the UUID's high 64 bits, least significant first, and refills from a
    // new UUID once the quotient reaches zero. abs keeps a negative remainder usable as an index.
    var newId: Long = UUID.randomUUID().mostSignificantBits
    
    val sb = StringBuilder()
    for (i in 0 until length) {
      sb.append(chars[Math.abs(newId % charsLen).toInt()])
      newId /= charsLen
      if (newId == 0L) {
        newId = UUID.randomUUID().mostSignificantBits
      }
    }
    
    return sb.toString()
  }
  
  fun generateCommandId(): String {
    return generateId(10)
  }
  
  fun createMatchId(): String {
    return generateId(10)
  }
  
  fun createChatMessageId(): String {
    return generateId(10)
  }
  
  fun isValidUserId(userId: String): Boolean {
    return userId.length == 10
  }
  
}
