/*
 * Steps the results animation through stages, each counting how many of its total avatars it has
 * handled, using Compose state. increment and incrementMoved return either the same instance with
 * a bumped counter or the next stage, so callers must keep the returned value: LayoutAvatars leads
 * to MoveAvatars, then to ShowAll, and Reset leads to Finished.
 */
package com.obledex.app.game.gamecard.view.results

import android.view.View
import androidx.compose.runtime.mutableStateOf

import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.game.gamecard.view.GameCardPlayersView

sealed class ResultsAnimationStage {
    abstract val total: Int

    data class LayoutAvatars(
        override val total: Int,
        val playersView: GameCardPlayersView?,
    ) : ResultsAnimationStage() {
        /**
         * Declared in the body, so it stays out of the data class equals, hashCode and copy.
         */
        val count = mutableStateOf(0)
        fun isFinished() = count.value >= total

        // Once every avatar is laid out, hide the players view and start moving the avatars.
        fun increment(): ResultsAnimationStage = if (count.value + 1 < total) {
            // With total 3, the first two calls bump count to 1 and 2 here, and the third returns
            // MoveAvatars(3) instead.
            count.value += 1
            this
        } else {
            playersView?.animateVisibility(View.INVISIBLE, 150L)
            MoveAvatars(total)
        }
    }

    data class MoveAvatars(override val total: Int) : ResultsAnimationStage() {
        private val moved = mutableStateOf(0)

        fun isFinished() = moved.value >= total
        fun incrementMoved(): ResultsAnimationStage = if (moved.value + 1 < total) {
            moved.value += 1
            this
        } else {
            ShowAll(total)
        }
    }

    data class ShowAll(override val total: Int) : ResultsAnimationStage()

    data class Reset(
        override val total: Int,
        val playersView: GameCardPlayersView?,
        val callback: () -> Unit,
    ) : ResultsAnimationStage() {
        val count = mutableStateOf(0)

        // The callback runs right away without a players view, otherwise after it is shown again.
        fun increment(): ResultsAnimationStage = if (count.value + 1 < total) {
            count.value += 1
            this
        } else {
            if(playersView == null) {
                callback()
            } else {
                playersView.animateVisibility(View.VISIBLE, 150L) {
                    callback()
                }
            }
            // Finished is returned without waiting on the visibility animation started above.
            Finished(total)
        }
    }

    data class Finished(override val total: Int) : ResultsAnimationStage()
    object Initializing : ResultsAnimationStage() {
        override val total: Int = 0
    }
}
