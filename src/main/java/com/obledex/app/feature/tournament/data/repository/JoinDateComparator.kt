/*
 * Orders tournament participants from the earliest to the latest join date.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.TournamentParticipant

private class JoinDateComparator : Comparator<TournamentParticipant> {
    /**
     * Compares the two joinDate time values, and equal values return 0.
     */
    override fun compare(
        first: TournamentParticipant,
        second: TournamentParticipant
    ): Int = compareValues(first.joinDate.time, second.joinDate.time)
}
