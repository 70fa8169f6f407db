/*
 * Sealed filter for listing achievements; ByUser needs a user id and can also narrow by origin and
 * name.
 */
package com.obledex.app.core.business.achievement

sealed class AchievementSelector {
    data class ByUser(
        val userId: String,
        val origin: String? = null,
        val name: String? = null,
    ): AchievementSelector()
}
