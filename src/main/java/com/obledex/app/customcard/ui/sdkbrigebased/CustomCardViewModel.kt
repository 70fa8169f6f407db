/*
 * Drives a custom card held in a card stack. It turns card actions into new states, and the stack
 * asks it whether the card may be removed. Dismiss and Open mark the state removable and then
 * launch removal of this card from the stack, while OnConsumed only sets isClicked. Whether the
 * card counts as consumed depends on the match context's consume mode. That result reaches
 * onConsumed after the stack has removed the card and the match context and bloc are disposed.
 */
package com.obledex.app.customcard.ui.sdkbrigebased

import android.content.Intent
import android.net.Uri
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.DeepLinkHandler
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.customcard.domain.matchcontext.CustomCardMatchContext
import com.obledex.app.customcard.domain.models.CustomCardConsumeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class CustomCardViewModel(
    actorUserId: String,
    val matchContext: CustomCardMatchContext,
    private val deepLinkHandler: DeepLinkHandler,
    private val eloActivity: EloActivity,
    private val cardStack: CardStack,
    files: GamePackageFiles,
    private val onConsumed: (Boolean) -> Unit
) : Bloc<CustomCardState, CustomCardAction>(
    initialState = CustomCardState(
        actorUserId = actorUserId,
        matchContext = matchContext,
        files = files
    )
), CardModel {
    override val screenName: ScreenName = ScreenName.CustomCard
    private val logger: Logger = EloLogger()
    /**
     * The marker joins gameId and matchId, so gameId "g" with matchId "m" gives "{g[m]}".
     */
    private val marker = Marker("{${matchContext.gameId}[${matchContext.matchId}]}")

    init {
        // Initializers run in declaration order, so logger and marker already exist when start()
        // is called.
        start()
    }

    private val consumeMode get() = matchContext.consumeMode

    override fun mapEventToState(event: CustomCardAction): Flow<CustomCardState> {
        return when (event) {
            is CustomCardAction.Dismiss -> flow {
                // The removable flag is emitted before the removal is launched.
                emit(currentState.copy(isRemovable = true))
                dismiss()
            }

            is CustomCardAction.Open -> flow {
                try {
                    val uri = Uri.parse(event.url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // Deep links the app can handle itself don't leave the app
                    if (!deepLinkHandler.handleDeeplink(uri)) {
                        // With no attached activity nothing is started, and the card is still
                        // dismissed below.
                        eloActivity.activity?.startActivity(intent)
                    }
                } catch (t: Throwable) {
                    logger.error("unable to start intent", t)
                }
                emit(currentState.copy(isRemovable = true))
                dismiss()
            }

            is CustomCardAction.OnConsumed -> flow {
                logger.debug(marker = marker) { "onConsumed" }
                emit(currentState.copy(isClicked = true))
            }

            else -> emptyFlow()
        }
    }

    private fun dismiss() {
        coroutineScope.launch {
            // Removal is launched in the bloc's scope, so the flow finishes without waiting for
            // it.
            cardStack.removeCard(this@CustomCardViewModel)
        }
    }

    override fun isRemovable(onTopCardDown: Boolean): Boolean {
        val value = state.value
        // With onTopCardDown false the result is always false; with it true, mode CLICK, isClicked
        // false and errorCount 1, the card is removable.
        return onTopCardDown && (isConsumed(value) || value.errorCount > 0)
    }

    private fun isConsumed(state: CustomCardState?): Boolean {
        if (state == null) {
            return false
        }
        // ADDED counts as consumed whenever a state exists, ACTIVE needs a logged impression, and
        // CLICK needs a click.
        return when (consumeMode) {
            CustomCardConsumeMode.ACTIVE -> state.isImpressionLogged
            CustomCardConsumeMode.CLICK -> state.isClicked
            CustomCardConsumeMode.ADDED -> true
        }
    }

    override fun onRemovedFromStack() {
        logger.debug { "onRemovedFromStack" }
        // Consumption is read before disposal, while the state is still current.
        val consumed = isConsumed(state.value)
        matchContext.dispose()
        dispose()
        onConsumed(consumed)
    }
}
