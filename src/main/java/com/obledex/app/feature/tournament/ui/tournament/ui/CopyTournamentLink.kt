/*
 * Builds an invitation link for a tournament and, only when one comes back, copies its URL to the
 * clipboard and confirms with a snackbar.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import android.content.Context

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.domain.models.Tournament

import java.util.Date
import java.util.Locale

suspend fun copyTournamentLink(
    invitation: Invitation,
    tournament: Tournament,
    clipboardManager: ClipboardManager,
    snackbarManager: SnackbarManager,
    context: Context
) {
    val tournamentId = tournament.tournamentId

    val startDate = Date(tournament.startDate.epochMillis)
    val endDate = Date(tournament.endDate.epochMillis)

    val gameId = tournament.gameId
    // The promotion text follows the device's default language; if the tournament has no
    // localization for it, a null description is passed to the link builder.
    val language = Locale.getDefault().language
    val localization = tournament.localization(language)
    val description = localization?.promotion
    val link = invitation.createTournamentInvitationLink(
        tournamentId,
        startDate,
        endDate,
        gameId,
        description
    )

    // With no link, nothing is copied and no snackbar appears, so the call ends silently.
    if (link != null) {
        clipboardManager.setText(AnnotatedString(link.url))

        snackbarManager.show(context.getString(R.string.tournament_link_copied_to_clipboard))
    }
}
