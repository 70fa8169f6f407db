/*
 * Drives a popup that shows reached titles one at a time. On start it looks up the user's
 * currently equipped title and reports it. It then handles each incoming action in order. Continue
 * and arrow actions produce ShowTitle actions or end the popup. The button action either equips
 * the shown title or sends non-premium users to the subscription screen. Every result goes back as
 * a new action on the output channel, and nothing is changed here directly.
 */
package com.obledex.app.achievement.viewmodel

import android.content.Context
import com.obledex.app.achievement.R
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.popup.PopupManager
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.mvi.SideEffect
import com.obledex.app.core.mvi.SideEffectInput
import com.obledex.app.core.mvi.SideEffectLogger
import com.obledex.app.core.utils.AutoCancelJobDelegate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

internal class TitleReachedModel(
    val popup: TitleReachedPopup,
    val onFinished: (TitleReachedPopup) -> Unit,
    private val achievementManager: AchievementManager,
) : SideEffect<TitleReachedState, TitleReachedAction>, KoinComponent {
    override val name: String = "TitleReached"
    /**
     * Holds the running equip coroutine, so each ButtonClicked replaces it; how the previous job
     * is treated is up to AutoCancelJobDelegate.
     */
    private var equipJob: Job? by AutoCancelJobDelegate()
    private val settings: Settings = get()

    override fun CoroutineScope.start(
        input: ReceiveChannel<SideEffectInput<TitleReachedState, TitleReachedAction>>,
        stateAccessor: () -> TitleReachedState,
        output: SendChannel<TitleReachedAction>,
        logger: SideEffectLogger
    ): Job {
        return launch {
            // A null premium title id, or an id missing from the listTitles result, leaves
            // equipped null, so TitleEquipped(null) is sent.
            val equipped = popup.user.titleIdIfPremium?.let {id ->
                achievementManager.listTitles(listOf(id))[id]
            }
            output.trySend(TitleReachedAction.TitleEquipped(equipped?.id))

            // Runs until the input channel closes, handling actions one by one in arrival order.
            for (sideEffectInput in input) {
                onAction(sideEffectInput.oldState, sideEffectInput.newState, sideEffectInput.action, output)
            }
        }
    }

    private fun CoroutineScope.onAction(
        oldState: TitleReachedState,
        newState: TitleReachedState,
        action: TitleReachedAction,
        output: SendChannel<TitleReachedAction>,
    ) {
        // ShowTitle and TitleEquipped reach the empty else branch and cause no side effect here.
        when (action) {
            is TitleReachedAction.ContinueClicked -> {
                // With 3 titles and titleIndex 2, nextIndex is 3, which is at least the size, so
                // the popup finishes instead of indexing out of range.
                val nextIndex = newState.titleIndex + 1
                if (nextIndex >= newState.titles.size) {
                    onFinished(popup)
                } else {
                    output.trySend(TitleReachedAction.ShowTitle(newState.titles[nextIndex], nextIndex))
                }
            }
            is TitleReachedAction.ButtonClicked -> {
                equipJob = launch {
                    // Non-premium users never reach equipTitle: the popup is hidden and they are
                    // sent to the subscription screen.
                    if (!popup.user.premium) {
                        get<PopupManager>().hidePopup(popup)
                        get<EloNavigation>().navigate(ScreenName.Subscription)
                        return@launch
                    }

                    try {
                        // Equips the title currently shown in state, not the one reported at
                        // start.
                        get<ActorManager>().equipTitle(newState.title.title.id)
                        output.trySend(TitleReachedAction.TitleEquipped(newState.title.title.id))
                        // Waits 1.5 seconds after equipping, then sends ContinueClicked, which
                        // advances or finishes through the branch above.
                        delay(1500)
                        output.trySend(TitleReachedAction.ContinueClicked)
                    } catch (e: Throwable) {
                        // Cancellation of the equip job ends it quietly, without an error dialog.
                        if (e is CancellationException) return@launch
                        val context = get<Context>()
                        get<DialogManager>().showError(
                            e,
                            context.getString(R.string.title_reached_popup_equip_title_failed)
                        )
                    }
                }
            }
            is TitleReachedAction.ShowNext -> {
                // With zero or one title there is nowhere to move, so no action is sent.
                if (newState.titles.size <= 1) return
                // The index is clamped: backward at 0 stays 0, and forward at the last index stays
                // there.
                val newIndex = when {
                    action.forward -> {
                        if (newState.titleIndex < newState.titles.size - 1) {
                            newState.titleIndex + 1
                        } else {
                            newState.titleIndex
                        }
                    }
                    else -> {
                        if (newState.titleIndex > 0) {
                            newState.titleIndex - 1
                        } else {
                            newState.titleIndex
                        }
                    }
                }
                // Sent even when the index is clamped and unchanged, which re-shows the same
                // title.
                output.trySend(TitleReachedAction.ShowTitle(newState.titles[newIndex], newIndex))
            }
            else -> {}
        }
    }
}
