/*
 * Comparator that puts pool matches with later pool dates ahead of earlier ones.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch
import kotlin.comparisons.compareValues

internal class NewestPoolMatchComparator : Comparator<PlayablePoolMatch> {
    override fun compare(a: PlayablePoolMatch, b: PlayablePoolMatch): Int {
        // This is the same inversion as NewestFirstKey, and equal dates compare as 0.
        return compareValues(
            Long.MAX_VALUE - a.poolDate.time,
            Long.MAX_VALUE - b.poolDate.time
        )
    }
}
