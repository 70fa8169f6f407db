/*
 * Bit flags combined into a blog's audience mask; bit 3 is left unassigned.
 */
package com.obledex.app.feature.news.domain.models

object AudienceType {
    const val iOS: Int = 1 shl 0
    const val Android: Int = 1 shl 1
    const val Web: Int = 1 shl 2

    const val UserModulo2_0: Int = 1 shl 4
    const val UserModulo2_1: Int = 1 shl 5

    const val UserIsBeta: Int = 1 shl 6
}
