/*
 * Sends a ReportMatch command for the match's current round, with the description prefixed by a
 * header naming app version, language, game id and package version.
 */
package com.obledex.app.game.manualcard.viewmodel

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.session.api.Command

import java.util.Locale

internal suspend fun ManualCardViewModel.reportGameErrorRequest(
    matchContext: MatchContext,
    description: String,
) {
    // Get the current state
    val state = currentState

    // Falls back to the device locale's language when there is no actor user or it has no default
    // language.
    val language = state.actorUser?.defaultLanguage ?: Locale.getDefault().language

    // Generate the text to send
    val text = "[Android ${eloConfig.versionName} ($language) | ${matchContext.gameId} ${matchContext.gamePackage.version}]\n$description"

    // Send the request
    sessionManager.invoke(
        Command(
            "ReportMatch",
            data = RemoteMatchApi.ReportMatchData(
                matchId = matchContext.matchId,
                round = matchContext.currentMatch.round,
                error = text
            )))
}
