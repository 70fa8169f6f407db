/*
 * Defines how invitation links are built and shared. Each create method suspends and returns an
 * InvitationLink, or null if no link results. Puzzle and tournament links take a date range, a
 * game and an optional promotion. inviteToApp does not suspend: one form builds a link from
 * optional group, game or match-offer identifiers, the other shares a ready link. Callers collect
 * InvitationEvent values from events.
 */
package com.obledex.app.core.business.invitation

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User
import com.obledex.app.core.models.list.ShareItemType
import kotlinx.coroutines.flow.Flow
import java.util.Date

interface Invitation {
    val events: Flow<InvitationEvent>

    @Suppress("MaxLineLength")
    suspend fun createPuzzleInvitationLink(
        puzzleId: String,
        startDate: Date,
        endDate: Date,
        gameId: String,
        promotion: String?
    ): InvitationLink?

    suspend fun createInvitationLink(
        groupKey: Group.Key? = null,
        gameId: String? = null,
        matchOfferId: String? = null
    ): InvitationLink?

    suspend fun createTournamentInvitationLink(
        tournamentId: String,
        startDate: Date,
        endDate: Date,
        gameId: String,
        promotion: String?
    ): InvitationLink?

    suspend fun createUserLink(user: User): InvitationLink?

    fun inviteToApp(
        type: ShareItemType,
        groupKey: Group.Key? = null,
        gameId: String? = null,
        matchOfferId: String? = null,
        callback: (() -> Unit)? = null
    )

    fun inviteToApp(
        type: ShareItemType,
        link: InvitationLink,
    )
}
