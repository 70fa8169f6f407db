/*
 * Defines the closed set of events for the manual card screen: singleton objects signal events
 * that carry nothing, while data classes carry values such as the match input, user context, quit
 * reason or error. Because the class is sealed, a `when` over these events can be exhaustive, so
 * adding a subclass makes every such `when` handle it.
 */
package com.obledex.app.game.manualcard.viewmodel

import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.User

internal sealed class ManualCardAction {
	/**
	 * Only reason must be given; description defaults to null and restartMatch to false.
	 */
	internal data class QuitMatch(
		val reason: RemoteMatchApi.QuitReason,
		val description: String? = null,
		val restartMatch: Boolean = false
	) : ManualCardAction()
	object ToggleMuted : ManualCardAction()
	internal data class UpdateMuted(val muted: Boolean) : ManualCardAction()
	internal data class MatchChanged(val match: MatchInput): ManualCardAction()
	/**
	 * Only howToUrl has a default, so manualUrl and gameBookmark must always be passed, even when
	 * they are null.
	 */
	internal data class ContextChanged(
		val actorUser: User,
		val context: MatchContext,
		val manualUrl: String?,
		val howToUrl: String? = null,
		val gameBookmark: GameBookmark?
	) : ManualCardAction()
	internal data class Error(val error: Throwable) : ManualCardAction()
	internal data class ReportGameError(val description: String?) : ManualCardAction()
	internal object Reload : ManualCardAction()
	internal object SurrenderClicked : ManualCardAction()
	internal object HighscoreClicked :  ManualCardAction()
	internal object BackClicked : ManualCardAction()
	internal object ShowResults : ManualCardAction()
	object DismissCard : ManualCardAction()
	/**
	 * Unlike MatchChanged, the match here may be null.
	 */
	internal data class NextMatchChanged(val match: MatchInput?) : ManualCardAction()

	/**
	 * The callback gets the current state and returns the state that replaces it.
	 */
	internal data class UpdateState(
		override val callback: suspend (ManualCardViewState) -> ManualCardViewState?
	) : ManualCardAction(), UpdateStateEvent<ManualCardViewState>
}
