/*
 * Copies a tournament invitation link to the clipboard and confirms it with a snackbar. The invoke
 * call builds the link from the tournament's id, start and end dates, game and localized
 * promotion. It then writes the URL to the clipboard and shows the message, in that order.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import android.content.Context
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.tournament.R
import com.obledex.app.feature.tournament.domain.models.Tournament
import java.util.Date
import java.util.Locale

internal class CopyInvitationLink(
    private val invitation: Invitation,
    private val tournament: Tournament,
    private val clipboardManager: ClipboardManager,
    private val snackbarManager: SnackbarManager,
    private val context: Context,
) {

    suspend operator fun invoke() {
        val tournamentId = tournament.tournamentId
        val tournamentStartDate = tournament.startDate
        val tournamentEndDate = tournament.endDate
        val gameId = tournament.gameId
        // The device language picks the localization; when the tournament has none for it, the
        // promotion is passed as null.
        val language = Locale.getDefault().language
        val title = tournament.localization(language)?.promotion
        // A null link ends the call early, so neither the clipboard nor the snackbar is touched.
        val link = invitation.createTournamentInvitationLink(
            tournamentId = tournamentId,
            startDate = Date(tournamentStartDate.epochMillis),
            endDate = Date(tournamentEndDate.epochMillis),
            gameId = gameId,
            promotion = title,
        ) ?: return
        clipboardManager.setText(AnnotatedString(link.url))
        val message = with(context) {
            getString(R.string.tournament_link_copied_to_clipboard)
        }
        snackbarManager.show(message)
    }
}
