/*
 * Renders the active tournament screen as a single lazy list, all read from one
 * TournamentState.Active snapshot. The list shows an optional multiday section, then the prices
 * section, then a keyed participants header, then the participant rows. participantsHeadline picks
 * the header text from the current time, whether the actor has joined and the tournament's
 * participant count.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.utils.epochDay
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentEvent
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentState

import org.threeten.bp.ZonedDateTime

@Composable
fun TournamentActive(
    now: ZonedDateTime,
    state: TournamentState.Active,
    onEvent: (TournamentEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Multiday section only for scheduled tournaments that span more than one day
    val multiday = remember(
        state.tournament.startDate,
        state.tournament.endDate,
    ) {
        // Because epoch days are compared rather than instants, a tournament running from morning
        // to late evening of the same day yields false.
        state.tournament.scheduleConfig != null &&
            state.tournament.endDate.epochDay != state.tournament.startDate.epochDay
    }

    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(vertical = 20.dp),
    ) {
        if (multiday) {
            multiday(
                now = now,
                tournament = state.tournament,
                gamePackage = state.gamePackage,
            )
        }

        tournamentPrices(
            tournament = state.tournament,
            gamePackage = state.gamePackage,
        )

        // A fixed key keeps the header item's identity stable as the list updates.
        item(
            key = "participants_header",
        ) {
            val headline = participantsHeadline(
                now = now,
                tournament = state.tournament,
                actorJoined = state.actorJoined,
            )
            ListDivider(
                text = headline,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
            )
        }

        // Participant rows follow the header; the count comes from the tournament record, not from
        // the size of the participants list.
        tournamentParticipants(
            actorUser = state.actor,
            participants = state.tournamentParticipants,
            participantCount = state.tournament.participantCount,
        )
    }
}

@Composable
private fun participantsHeadline(
    now: ZonedDateTime,
    tournament: Tournament,
    actorJoined: Boolean,
): String {
    val participantCount = tournament.participantCount
    // Branch order matters: once now reaches endDate, the finished text wins even if the actor
    // joined. For example, a tournament whose end has passed with 3 participants shows the
    // finished plural for 3.
    return when {
        now >= tournament.endDate -> quantityStringResource(
            R.plurals.tournament_participants_headline_finished,
            participantCount, participantCount,
        )
        // A zero count gets a plain string instead of the plural, but only when the actor hasn't
        // joined.
        !actorJoined -> if (participantCount == 0) {
            stringResource(R.string.tournament_participants_headline_active_empty)
        } else quantityStringResource(
            R.plurals.tournament_participants_headline_active,
            participantCount, participantCount,
        )
        else -> quantityStringResource(
            R.plurals.tournament_participants_headline_joined,
            participantCount, participantCount,
        )
    }
}
