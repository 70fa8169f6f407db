/*
 * Shows a game-of-the-week podium: a stripe image for the game package, a header, up to three
 * ranking views, and either a congratulate button or a congratulations text in the same spot. Each
 * model passes through the watcher, where each watch pairs a selector and an optional change check
 * with a block that renders one part of the view. Clicks on a ranking view are turned into
 * ShowUserProfile events through onEvent. Both buttons are public and get no click listeners here,
 * so their handling is wired from outside.
 */
package com.obledex.app.screens.gameoftheweek.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.android.widget.BaseButton
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.android.widget.items.ListHeaderView
import com.obledex.app.core.drawable.CropType
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.gameoftheweek.bloc.GameOfTheWeekEvent
import com.obledex.app.screens.gameoftheweek.model.GameOfTheWeekRankings
import splitties.dimensions.dip
import splitties.resources.drawable
import splitties.views.dsl.constraintlayout.bottomOfParent
import splitties.views.dsl.constraintlayout.bottomToBottomOf
import splitties.views.dsl.constraintlayout.centerHorizontally
import splitties.views.dsl.constraintlayout.endOfParent
import splitties.views.dsl.constraintlayout.endToStartOf
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.constraintlayout.startOfParent
import splitties.views.dsl.constraintlayout.startToEndOf
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent
import splitties.views.setTextAppearance

class GameOfTheWeekRankingsView(context : Context) : AbstractModelView<GameOfTheWeekRankings>(context) {

    override val watcher: ModelWatcher<GameOfTheWeekRankings> = ModelWatcher.Builder<GameOfTheWeekRankings>().apply {
        // The package's background color is used as the placeholder drawable while the stripe
        // image loads.
        watch(GameOfTheWeekRankings::gamePackage, byRef()) { gamePackage ->
            imageLoader.renderImage(gameStripe, gamePackage.stripeUrl, CropType.CENTER_CROP, ColorDrawable(gamePackage.backgroundColor))
        }
        // Selects the whole model because the headline and rankings also need gamePackage and
        // actorUser; the rankings list is compared by identity, so a new list with equal content
        // still counts as changed.
        watch({ it }, { old, new -> old.rankings !== new.rankings }) { gameOfTheWeekRankings ->
            renderHeadline(gameOfTheWeekRankings)
            renderRankings(gameOfTheWeekRankings)
        }
        // Compared by value, so the button and text are toggled only when the flag itself flips,
        // not on every new model.
        watch({ it }, { old, new -> old.actorCongratulated != new.actorCongratulated }) { gameOfTheWeekRankings ->
            renderActorCongratulated(gameOfTheWeekRankings)
        }
        // The congratulations count is formatted into the string resource; the qualified this
        // picks the TextView field over the lambda parameter of the same name.
        watch(GameOfTheWeekRankings::congratulations) { congratulations ->
            this@GameOfTheWeekRankingsView.congratulations.text = context.resources.getString(R.string.game_of_the_week_rankings_congratulated, congratulations)
        }
        // The button spins while the model reports a pending request.
        watch(GameOfTheWeekRankings::isBusy) { isBusy ->
            congratulateButton.setSpinning(isBusy)
        }
    }.build()

    private val gameStripe : ImageView = imageView()

    private val header : ListHeaderView = ListHeaderView(context)

    /**
     * Anchored at the top end, just below the stripe, as an icon-only button tinted with the color
     * scheme.
     */
    val rankingsButton : DefaultButton = DefaultButton(this.context).apply {
        id = View.NO_ID
        makeIconButton(null, sizeType = BaseButton.Size.Normal)
        setIconTint(colorScheme.contentColorSL)
        updateBackgroundColor(colorScheme.baseColorSL)
        setIcon(drawable(R.drawable.icon_highscores))
    }

    /**
     * Always three views, built with places 1, 2 and 3 (index + 1); renderRankings hides the ones
     * the model has no entry for.
     */
    private val rankings : List<RankingView> = (0 until 3).map { index ->
        RankingView(context, index + 1, imageLoader, colorScheme, spacings)
    }

    /**
     * Starts visible while the congratulations text starts GONE; renderActorCongratulated then
     * keeps exactly one of the two shown.
     */
    val congratulateButton : DefaultButton = DefaultButton(this.context).apply {
        id = View.NO_ID
        visibility = View.VISIBLE
        setText(R.string.game_of_the_week_rankings_congratulate)
    }

    private val congratulations : TextView = textView {
        gravity = Gravity.CENTER
        visibility = View.GONE
        setTextAppearance(R.style.Text_Sub1)
        setTextColor(colorScheme.contentColorSL)
    }

    /**
     * While null, taps on ranking views produce no event.
     */
    var onEvent: ((GameOfTheWeekEvent) -> Unit)? = null

    init {
        addView(gameStripe, lParams(width = matchConstraints, height = dip(68)) {
            centerHorizontally()
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        })
        addView(header, lParams(width = matchConstraints, height = wrapContent) {
            centerHorizontally()
            topToBottomOf(gameStripe)
        })
        addView(rankingsButton, lParams {
            topToBottomOf(gameStripe)
            topMargin = spacings.dip.s
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            marginEnd = spacings.dip.s
        })
        // First place in the middle, second to its start, third to its end
        addView(rankings[0], lParams(width = dip(100), height = wrapContent) {
            centerHorizontally()
            topToBottomOf(header)
        })
        // Aligned by bottom edge to first place, so the three slots share a baseline on the podium
        // row.
        addView(rankings[1], lParams(width = dip(100), height = wrapContent) {
            startOfParent()
            endToStartOf(rankings[0])
            bottomToBottomOf(rankings[0])
        })
        addView(rankings[2], lParams(width = dip(100), height = wrapContent) {
            startToEndOf(rankings[0])
            endOfParent()
            bottomToBottomOf(rankings[0])
        })
        // Uses the same constraints as the congratulations text, so the two overlap and rely on
        // opposite visibility.
        addView(congratulateButton, lParams {
            centerHorizontally()
            topToBottomOf(rankings[0])
            bottomOfParent(spacings.dip.sm)
        })
        addView(congratulations, lParams {
            centerHorizontally()
            topToBottomOf(rankings[0])
            bottomOfParent(spacings.dip.sm)
        })
    }

    /**
     * Releases the image requests for the three avatars and the stripe when the model is cleared.
     */
    override fun onModelCleared(){
        imageLoader.clear(rankings[0].avatar, rankings[1].avatar, rankings[2].avatar, gameStripe)
    }

    private fun renderHeadline(gameOfTheWeekRankings: GameOfTheWeekRankings) {
        // The headline is formatted with the number of rankings, for example 2 when only two
        // players ranked.
        header.headline.text = context.resources.getString(R.string.game_of_the_week_rankings_headline, gameOfTheWeekRankings.rankings.size)
        header.subline.text = context.resources.getString(R.string.game_of_the_week_rankings_subline, gameOfTheWeekRankings.gamePackage.name)
    }

    private fun renderRankings(gameOfTheWeekRankings: GameOfTheWeekRankings) {
        // Listeners are replaced on every render, and each captures the userId of the ranking
        // shown in that slot at that time.
        gameOfTheWeekRankings.rankings.forEachIndexed { index, ranking ->
            rankings[index].render(ranking, gameOfTheWeekRankings.actorUser)
            rankings[index].setOnClickListener {
                onEvent?.invoke(GameOfTheWeekEvent.ShowUserProfile(ranking.user.userId))
            }
        }
        // Hides slots beyond the list; with 2 rankings, indexes 0 and 1 stay VISIBLE and index 2
        // becomes GONE.
        rankings.forEachIndexed { index, rankingView ->
            rankingView.visibility = if (index < gameOfTheWeekRankings.rankings.size) VISIBLE else GONE
        }
    }

    private fun renderActorCongratulated(gameOfTheWeekRankings: GameOfTheWeekRankings) {
        // Animate only when a model was already shown, otherwise set visibility directly
        watcher.currentModel?.let {
            // With actorCongratulated true the button fades to GONE and the text to VISIBLE; false
            // gives the reverse.
            congratulateButton.animateVisibility(if (gameOfTheWeekRankings.actorCongratulated) GONE else VISIBLE)
            congratulations.animateVisibility(if (gameOfTheWeekRankings.actorCongratulated) VISIBLE else GONE)
        } ?: run {
            congratulateButton.visibility = if (gameOfTheWeekRankings.actorCongratulated) GONE else VISIBLE
            congratulations.visibility = if (gameOfTheWeekRankings.actorCongratulated) VISIBLE else GONE
        }
    }

}
