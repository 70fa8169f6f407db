/*
 * Builds the error screen of a game card from the bloc's state: an empty-state illustration with a
 * headline and subline, an optional action button, a close-match button and a spinner. The watcher
 * hands GameCardState.Error values to a child watcher keyed by that class. The child watcher
 * colours the texts from the match's game package, picks the texts by exception type, labels the
 * action button and swaps both buttons for the spinner while busy. Button clicks go back to the
 * bloc as events, if a bloc is attached.
 */
package com.obledex.app.game.gamecard.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.widget.AbstractBlocView
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.android.widget.items.EmptyStateView
import com.obledex.app.core.business.gamepackage.MissingGamePackageException
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.withAlpha
import com.obledex.app.game.R
import com.obledex.app.game.gamecard.bloc.GameCardEvent
import com.obledex.app.game.gamecard.bloc.GameCardState
import splitties.dimensions.dip
import splitties.resources.color
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.existingOrNewId
import java.io.IOException

class GameCardErrorView(context: Context) : AbstractBlocView<GameCardState, Any>(context) {
    var marker: Marker? = null
    private val logger: Logger = EloLogger()
    /**
     * run returns the result of the final build(), so the parent watcher is built only after the
     * Error child watcher is registered.
     */
    override val watcher: ModelWatcher<GameCardState> = ModelWatcher.Builder<GameCardState>().run {
        val errorWatcher = ModelWatcher.Builder<GameCardState.Error>().apply {
            // With no game package the texts fall back to white, and the subline is drawn at 75%
            // alpha of the same colour.
            watch(GameCardState.Error::matchContext, byRef()) { matchContext ->
                val textColor = matchContext.gamePackage?.textColor ?: Color.WHITE
                emptyState.headline.setTextColor(textColor)
                emptyState.subline.setTextColor(textColor.withAlpha(0.75f))
            }
            // Compared by reference, so a new Throwable instance re-renders even if it equals the
            // previous one.
            watch(GameCardState.Error::error, byRef()) { error -> renderError(error) }
            // Replaces the button's click listener each time the action changes, so a click sends
            // the action current at that time. A null action hides the button and makes clicks do
            // nothing.
            watch(GameCardState.Error::action) { action ->
                button.animateVisibility(if (action != null) View.VISIBLE else View.GONE)
                when (action) {
                    // Any other action keeps the button visible but clears its label.
                    GameCardEvent.Retry -> button.text = resources.getString(R.string.game_card_error_retry)
                    GameCardEvent.ForceRevenge -> button.text = resources.getString(R.string.game_card_error_play_revenge)
                    else -> button.text = null
                }
                button.setOnClickListener {
                    if (action == null) {
                        return@setOnClickListener
                    }
                    bloc?.add(action)
                }
            }
            // Only reacts when the busy flag flips
            watch({ it }, { previous, current ->
                previous.isBusy != current.isBusy
            }) { errorState ->
                if (errorState.isBusy) {
                    // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                    // shift while the spinner shows.
                    closeButton.animateVisibility(View.INVISIBLE)
                    // With no action the button stays GONE even while busy, so it never appears as
                    // an empty slot.
                    button.animateVisibility(if (errorState.action != null) View.INVISIBLE else View.GONE)
                    progressBar.animateVisibility(View.VISIBLE)
                } else {
                    closeButton.animateVisibility(View.VISIBLE)
                    button.animateVisibility(if (errorState.action != null) View.VISIBLE else View.GONE)
                    progressBar.animateVisibility(View.GONE)
                }
            }
        }.build()
        // Registered under the Error class so that the child watcher receives only the Error
        // variant of the state.
        childWatchers[GameCardState.Error::class.java] = errorWatcher
        build()
    }
    private val emptyState: EmptyStateView = EmptyStateView(context)

    /**
     * Starts hidden with a Retry label and a Retry listener. Once the action watch runs, its
     * listener replaces this one.
     */
    private val button: DefaultButton = DefaultButton(context).apply {
        // With NO_ID set, existingOrNewId in init gives the button a generated id that the
        // constraints can refer to.
        id = View.NO_ID
        backgroundTintList = Color.WHITE.toColorStateList()
        setTextColor(this.context.color(R.color.dark_text_color))
        visibility = View.GONE
        setText(R.string.game_card_error_retry)
        setOnClickListener {
            bloc?.add(GameCardEvent.Retry)
        }
    }

    private val closeButton: DefaultButton = DefaultButton(context).apply {
        id = View.NO_ID
        backgroundTintList = Color.WHITE.toColorStateList()
        setTextColor(this.context.color(R.color.dark_text_color))
        visibility = View.VISIBLE
        setText(R.string.manual_card_button_label_close_match)
        setOnClickListener {
            // Sends CloseMatch whatever the current action is.
            bloc?.add(GameCardEvent.CloseMatch)
        }
    }

    private val progressBar = ProgressBar(context).apply {
        isIndeterminate = true
        indeterminateTintList = Color.WHITE.toColorStateList()
        visibility = View.GONE
    }

    /**
     * Stacks the views from the bottom up: close button at the parent bottom, action button above
     * it, empty state above the action button.
     */
    init {
        addView(emptyState, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            bottomToTop = button.existingOrNewId
            bottomMargin = spacings.dip.xl
        })
        addView(button, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            val horizontalMargin = dip(60)
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            // 60dp side margins narrow the buttons within the full-width MATCH_CONSTRAINT span.
            leftMargin = horizontalMargin
            rightMargin = horizontalMargin
            bottomToTop = closeButton.existingOrNewId
            bottomMargin = spacings.dip.s
        })
        addView(closeButton, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            val horizontalMargin = dip(60)
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            leftMargin = horizontalMargin
            rightMargin = horizontalMargin
            bottomToBottom = PARENT_ID
            bottomMargin = spacings.dip.sm
        })
        // The spinner is 24dp square and sits between the top of the action button and the bottom
        // of the close button, centred horizontally.
        addView(progressBar, lParams(dip(24), dip(24)) {
            topToTop = button.existingOrNewId
            bottomToBottom = closeButton.existingOrNewId
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
        })
    }

    /**
     * IOException and MissingGamePackageException share the games illustration but get their own
     * texts. Every other Throwable gets the generic game-error texts with the open-games
     * illustration.
     */
    private fun renderError(error: Throwable) {
        when (error) {
            is IOException -> {
                emptyState.load(EloEmptyStateUris.games)
                emptyState.headline.setText(R.string.game_card_error_loading_failed_headline)
                emptyState.subline.setText(R.string.game_card_error_loading_failed_subline)
            }
            is MissingGamePackageException -> {
                emptyState.load(EloEmptyStateUris.games)
                emptyState.headline.setText(R.string.game_card_error_missing_game_headline)
                emptyState.subline.setText(R.string.game_card_error_missing_game_subline)
            }
            else -> {
                emptyState.load(EloEmptyStateUris.opengames)
                emptyState.headline.setText(R.string.game_card_error_game_error_headline)
                emptyState.subline.setText(R.string.game_card_error_game_error_subline)
            }
        }
    }
}
