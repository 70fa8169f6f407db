package com.obledex.app.core.business.chat

import com.obledex.app.core.utils.EloClock

/**
 * Returns a cutoff in epoch milliseconds. The "-de-" match is a case-sensitive substring.
 */
object PublicGroupStartDate {

  // Two days back for groups whose id contains "-de-", seven days back otherwise.
  operator fun invoke(groupId: String): Long {
    return when {
      // 172800000 = 2 × 86400000 ms, and 604800000 = 7 × 86400000.
      groupId.contains("-de-") -> EloClock.currentTimeMillis() - 172800000L
      else -> EloClock.currentTimeMillis() - 604800000L
    }
  }
}
