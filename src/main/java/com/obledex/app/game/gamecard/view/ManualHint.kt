/*
 * Shows a temporary hint on a game card's header for users who have played the game little. A
 * coroutine started at construction checks the user's play count. It waits until the card is
 * Active and the match is active for the user, then uses show to flip the menu icon and title to a
 * manual prompt. It waits again until either condition ends and uses hide to flip them back. show
 * returns the original title so hide can restore it, and dispose cancels the coroutine.
 */
package com.obledex.app.game.gamecard.view

import android.animation.Animator
import android.animation.ValueAnimator
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absGameScoring
import com.obledex.app.core.business.user.User
import com.obledex.app.game.R
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class ManualHint(
    private val gameCardView: GameCardView,
    private val coroutineScope: CoroutineScope,
    private val matchContext: MatchContext,
    private val actorUser: User,
    private val scoringManager: ScoringManager
) {
    /**
     * Launched once at construction. Running on Main keeps view changes on the UI thread, and each
     * first call suspends until its condition holds.
     */
    private val job = coroutineScope.launch(Dispatchers.Main) {
        // The hint is only offered to users who have played this game at most twice.
        val statistic = scoringManager
            .absGameScoring(userId = actorUser.userId, gameId = matchContext.gameId)
            ?.statistic
        // A missing scoring record or statistic counts as zero, so new players see the hint. A
        // total of 3 or more ends the coroutine without touching the views.
        if ((statistic?.total ?: 0) > 2) {
            return@launch
        }

        // distinctUntilChanged keeps repeated values from reaching combine. debounce only passes
        // the active flag on once it has held one value for 10 seconds, so the hint appears only
        // after the user has stayed active that long while the card is Active.
        gameCardView
            .map { it.state }
            .distinctUntilChanged()
            .combine(
                matchContext.match
                    .map { it.isActive(actorUser.userId) }
                    .distinctUntilChanged()
                    .debounce(10.seconds)
            ) { cardState, isActive ->
                cardState to isActive
            }
            .first { (cardState, isActive) ->
                cardState == CardState.Active && isActive
            }

        val titleStart = show()

        // There is no debounce here, so the hint is taken down as soon as the card leaves Active
        // or the user stops being active.
        gameCardView
            .combine(
                matchContext.match
            ) { childState, match ->
                childState to match
            }
            .first { (childState, match) ->
                childState.state != CardState.Active
                        || !match.isActive(actorUser.userId)
            }

        hide(titleStart)
    }

    fun dispose() = job.cancel()

    private fun show(): CharSequence {
        // Read before animate replaces it, so hide can put the original text back.
        val titleStart = gameCardView.binding.titleStart.text
        gameCardView.binding.titleStart.setTag(R.id.card_stack_animation, Unit)
        animate {
            gameCardView.binding.menuButton.setImageResource(R.drawable.icon_arrow_back)
            gameCardView.binding.titleStart.text = gameCardView.context
                .getString(R.string.game_card_manual)
        }
        return titleStart
    }

    private fun hide(titleStart: CharSequence) {
        animate {
            gameCardView.binding.menuButton.setImageResource(R.drawable.icon_settings)
            gameCardView.binding.titleStart.text = titleStart
            // Re-renders from the current model when one exists, since the title may have changed
            // while the hint was shown. With no model, the saved text stays.
            gameCardView.watcher.currentModel?.let {
                gameCardView.renderTitle(it)
            }
        }
    }

    // Flips the views edge-on, runs onEnd, then flips them back and runs onEnd again.
    private fun animate(onEnd: () -> Unit) {
        ValueAnimator
            .ofFloat(0f, 90f)
            .apply {
                // A null interpolator gives linear motion. The two 500 ms halves make a one-second
                // flip.
                interpolator = null
                duration = 500L
                addUpdateListener {
                    val value = it.animatedValue as Float
                    gameCardView.binding.menuButton.rotationX = value
                    gameCardView.binding.titleStart.rotationX = value
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) = Unit
                    override fun onAnimationRepeat(animation: Animator) = Unit
                    override fun onAnimationCancel(animation: Animator) = Unit
                    override fun onAnimationEnd(animation: Animator) {
                        onEnd.invoke()
                        // The content swap runs at 90 degrees, when the views are edge-on and not
                        // visible. The second half then runs from 270 to 360, so the rotation
                        // continues the same way back to face-on.
                        ValueAnimator
                            .ofFloat(270f, 360f)
                            .apply {
                                interpolator = null
                                duration = 500L
                                addUpdateListener {
                                    val value = it.animatedValue as Float
                                    gameCardView.binding.menuButton.rotationX = value
                                    gameCardView.binding.titleStart.rotationX = value
                                }
                                addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animation: Animator) = Unit
                                    override fun onAnimationRepeat(animation: Animator) = Unit
                                    override fun onAnimationCancel(animation: Animator) = Unit
                                    override fun onAnimationEnd(animation: Animator) {
                                        // 360 looks the same as 0. Resetting to 0 leaves a clean
                                        // starting angle for later flips.
                                        gameCardView.binding.menuButton.rotationX = 0f
                                        gameCardView.binding.titleStart.rotationX = 0f
                                        onEnd.invoke()
                                    }
                                })
                            }
                            .start()
                    }
                })
            }
            .start()
    }
}
