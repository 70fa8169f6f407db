/*
 * Defines the closed set of actions for the manual card screen: a context change carrying the
 * acting user, match context, links and bookmark, plus match updates, errors, clicks and mute
 * changes. Since the class is sealed, an exhaustive `when` over these subtypes needs no else
 * branch.
 */
package com.obledex.app.game.manualcard.model

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.User

sealed class ManualCardAction {
    /**
     * Only howToUrl has a default; manualUrl and gameBookmark must be passed explicitly, even as
     * null.
     */
    data class ContextChanged(
        val actorUser: User,
        val context: MatchContext,
        val manualUrl: String?,
        val howToUrl: String? = null,
        val gameBookmark: GameBookmark?,
    ) : ManualCardAction()

    data class MatchChanged(val match: MatchInput) : ManualCardAction()
    data class NextMatchChanged(val match: MatchInput) : ManualCardAction()
    data class Error(val error: Throwable) : ManualCardAction()
    object BackClicked : ManualCardAction()
    /**
     * Only reason is required; omitting the rest gives a null description and restartMatch false.
     */
    data class QuitMatch(
        val reason: RemoteMatchApi.QuitReason,
        val description: String? = null,
        val restartMatch: Boolean = false,
    ) : ManualCardAction()

    object SurrenderClicked : ManualCardAction()
    object HighscoreClicked : ManualCardAction()
    data class ReportGameError(val description: String?) : ManualCardAction()
    object ShowResults : ManualCardAction()
    /**
     * Carries an explicit mute value, while ToggleMuted carries no value.
     */
    data class UpdateMuted(val muted: Boolean) : ManualCardAction()
    object Reload : ManualCardAction()
    object DismissCard : ManualCardAction()
    object ToggleMuted : ManualCardAction()
}
