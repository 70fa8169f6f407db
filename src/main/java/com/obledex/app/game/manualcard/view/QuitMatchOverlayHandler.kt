/*
 * Routes each quit overlay choice to shared dialog flags and view model events. Every branch
 * except player change hides the action sheet at once. Player change hides it only inside the
 * callback it hands to the player info view. Broken match opens the feedback dialog and sends no
 * event, and results open the results dialog. Reload and all other quit reasons go to the event
 * handler.
 */
package com.obledex.app.game.manualcard.view

import androidx.compose.runtime.MutableState
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.game.manualcard.ui.QuitMatchOverlayAction
import com.obledex.app.game.manualcard.viewmodel.ManualCardAction
import com.obledex.app.game.manualcard.viewmodel.ManualCardViewState

private class QuitMatchOverlayHandler(
    private val currentModel: ManualCardViewState, private val actionSheet: MutableState<Boolean>,
    private val matchFeedback: MutableState<Boolean>, private val onEvent: (ManualCardAction) -> Unit,
    private val showResults: MutableState<Boolean>,
    private val showMatchDismissed: MutableState<Boolean>,
) : (QuitMatchOverlayAction) -> Unit {
    override fun invoke(action: QuitMatchOverlayAction) {
        when (action) {
            is QuitMatchOverlayAction.Quit -> when (action.quitReason) {
                RemoteMatchApi.QuitReason.ChangePlayer -> {
                    // If the actor or the match is missing, the handler returns, nothing changes
                    // and the sheet stays open.
                    val actorUser = currentModel.actorUser ?: return
                    val match = currentModel.match ?: return
                    // The sheet closes and the card is dismissed only when this callback runs, not
                    // when the view is shown.
                    PlayerInfoView.show(actorUser, match) {
                        actionSheet.value = false
                        onEvent(ManualCardAction.DismissCard)
                        showMatchDismissed.value = true
                    }
                }
                RemoteMatchApi.QuitReason.BrokenMatch -> {
                    actionSheet.value = false
                    matchFeedback.value = true
                 }
                else -> {
                    actionSheet.value = false
                    onEvent(ManualCardAction.QuitMatch(action.quitReason))
                }
            }
            QuitMatchOverlayAction.ShowResults -> {
                actionSheet.value = false
                showResults.value = true
            }
            QuitMatchOverlayAction.Reload -> {
                actionSheet.value = false
                onEvent(ManualCardAction.Reload)
            }
        }
    }
}
