package com.obledex.app.feature.gamestart.ui.playwithfriends

import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer

/**
 * Comparator that orders users by: entry date (most recent first)
 */
class EntryDateDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Comparing b against a puts the newest first. A missing entry date counts as 0, so it
        // sorts last.
        return compareValues((b as GameStartPlayer.User).info.relationship?.member?.entryDate?.time ?: 0L,
                             (a as GameStartPlayer.User).info.relationship?.member?.entryDate?.time ?: 0L)
    }
}
