/*
 * Drives the game card while an unfinished match still has an open wildcard seat. createState
 * picks the share options and requests an invitation link. shareClicked sends the invitation
 * through that link, or through the game and wildcard ids when no link is stored. mapEventToState
 * watches match updates and queues a result acknowledgement or a PlayerJoined event before handing
 * the update to the bloc, and on PlayerJoined it reloads the game.
 */
package com.obledex.app.game.gamecard.bloc

import android.content.Context

import com.obledex.app.core.application.isAppInstalled
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.models.list.ShareItemType
import com.obledex.app.game.gamecard.model.GameCardPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GameCardInvitation(
    val bloc: GameCardBloc,
    val context: Context,
    val invitation: Invitation
) : GameCardEventHandler<GameCardState.Invitation> {

    /**
     * True only when both hold: for example, a finished match that still has a wildcard player
     * gives false.
     */
    fun applies(match: MatchInput): Boolean = !match.finished && match.players.any { it.type == PlayerType.Wildcard }

    suspend fun createState(
        actorUser: User?,
        matchContext: AbstractMatchContext,
        players: List<GameCardPlayer>,
        onlineStatus: Map<String, OnlineStatus>,
        group: Group
    ): GameCardState.Invitation {
        // WhatsApp is offered ahead of Link only when that package is installed; otherwise Link is
        // the only option.
        val availableItems = context.packageManager.run {
            when {
                isAppInstalled("com.whatsapp") -> listOf(ShareItemType.WhatsApp, ShareItemType.Link)
                else -> listOf(ShareItemType.Link)
            }
        }
        val invitationLink = createInvitationLink(matchContext)

        return GameCardState.Invitation(
            actorUser = actorUser,
            players = players,
            matchContext = matchContext,
            onlineStatuses = onlineStatus,
            group = group,
            items = availableItems,
            invitationLink = invitationLink
        )
    }

    /**
     * No match id is sent; the wildcard id is the first non-null one among the players, or null
     * when none has one.
     */
    private suspend fun createInvitationLink(matchContext: AbstractMatchContext): InvitationLink =
        invitation.createInvitationLink(
            matchId = null,
            gameId = matchContext.gameId,
            wildcardId = matchContext.currentMatch.players.firstNotNullOfOrNull { it.wildcardId }
        )

    fun shareClicked(item: ShareItemType, state: GameCardState.Invitation) {
        // A null link in the state falls back to the same game and wildcard ids that
        // createInvitationLink uses.
        when (val invitationLink = state.invitationLink) {
            null -> {
                val matchContext = state.matchContext
                invitation.inviteToApp(
                    type = item,
                    gameId = matchContext.gameId,
                    wildcardId = matchContext.currentMatch.players.firstNotNullOfOrNull { it.wildcardId }
                )
            }
            else -> invitation.inviteToApp(item, invitationLink)
        }
    }

    override fun CoroutineScope.mapEventToState(
        currentState: GameCardState.Invitation,
        event: Any
    ): Flow<GameCardState> = when {
        event is GameCardEvent.MatchUpdated -> bloc.run {
            // Finished is checked first, so a finished match never also queues PlayerJoined;
            // either way the update still goes to handleEvent.
            when {
                event.match.finished -> add(GameCardEvent.AcknowledgeResult(event.match))
                // No wildcard seat left means the invited player has joined
                event.match.players.none { it.type == PlayerType.Wildcard } -> add(GameCardEvent.PlayerJoined)
            }

            handleEvent(this@mapEventToState, event)
        }
        event is GameCardEvent.PlayerJoined -> flow {
            with(bloc) {
                // The state's match context must be a MatchContext, or the cast throws.
                loadGame(
                    matchContext = currentState.matchContext as MatchContext,
                    players = currentState.players
                )
            }
        }
        else -> bloc.handleEvent(this, event)
    }
}
