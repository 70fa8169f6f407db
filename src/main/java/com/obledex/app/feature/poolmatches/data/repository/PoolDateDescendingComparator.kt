package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.core.business.game.model.PoolMatch

/**
 * Orders pool matches by pool date, newest first.
 */
class PoolDateDescendingComparator : Comparator<PoolMatch> {
    /**
     * Swapping b and a gives newest first; equal times return 0.
     */
    override fun compare(a: PoolMatch, b: PoolMatch): Int =
        compareValues(b.poolDate.time, a.poolDate.time)
}
