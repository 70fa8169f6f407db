/*
 * Renders the game-of-the-week screen from bloc states: a loading spinner, last week's rankings
 * with a divider, a header, and a wrapping grid of game voting tiles. State changes reach the
 * screen through the watcher, which toggles the spinner on every change of state type and, for
 * Loaded states, updates the header, the voting tiles and the rankings section on their own
 * conditions. User taps are turned into GameOfTheWeekEvent values and passed to bloc when one is
 * attached. onClear detaches view models from all tiles and the rankings view and removes the
 * tiles.
 */
package com.obledex.app.screens.gameoftheweek.view

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.view.children
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.drawable.SectionDividerDrawable
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.widget.AbstractBlocView
import com.obledex.app.core.android.widget.items.ListHeaderView
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.withAlpha
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.gameoftheweek.bloc.GameOfTheWeekEvent
import com.obledex.app.screens.gameoftheweek.bloc.GameOfTheWeekState
import com.obledex.app.screens.gameoftheweek.model.GameOfTheWeekRankings
import com.obledex.app.screens.gameoftheweek.model.GameOfTheWeekVoting
import com.obledex.app.screens.gameoftheweek.model.GameVoting
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.AlignSelf
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.google.android.material.progressindicator.CircularProgressIndicator
import java.text.SimpleDateFormat
import java.util.Locale
import org.koin.core.context.GlobalContext
import splitties.dimensions.dip
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.core.add
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.wrapContent
import splitties.views.dsl.recyclerview.wrapInRecyclerView
import splitties.views.existingOrNewId

class GameOfTheWeekView(context: Context) : AbstractBlocView<GameOfTheWeekState, Any>(context) {
    /**
     * Pattern "EEEE" gives the full weekday name in the device locale, for example "Monday" for a
     * start date falling on a Monday.
     */
    private val dayFormat = SimpleDateFormat("EEEE", Locale.getDefault())

    override val watcher: ModelWatcher<GameOfTheWeekState> = ModelWatcher.Builder<GameOfTheWeekState>().apply {
        // Runs when the state's type changes, so the spinner is shown only while the state is
        // Loading and is hidden for every other state.
        modelTypeChanged { state ->
            progressIndicator.animateVisibility(if (state == GameOfTheWeekState.Loading) View.VISIBLE else View.GONE)
        }

        childWatchers[GameOfTheWeekState.Loaded::class.java] = ModelWatcher.Builder<GameOfTheWeekState.Loaded>().apply {
            // Compares actorVote and startDate, so the header is refreshed when the actor's vote
            // or the voting start date changes, not on every Loaded update.
            watch({ it }, { s1, s2 -> s1.voting.actorVote != s2.voting.actorVote || s1.voting.startDate != s2.voting.startDate }) {
                // The formatted weekday is the argument of the subline string resource in both
                // branches below.
                val startDate = dayFormat.format(it.voting.startDate)
                if (it.voting.actorVote == null) {
                    header.headline.setText(R.string.game_of_the_week_voting_headline)
                    header.subline.text = context.resources.getString(R.string.game_of_the_week_voting_subline, startDate)
                } else {
                    header.headline.setText(R.string.game_of_the_week_voting_headline)
                    header.subline.text = context.resources.getString(R.string.game_of_the_week_voting_subline, startDate)
                }
            }

            // Re-render only when the voting instance itself was replaced
            watch({ it }, { s1, s2 -> s1.voting !== s2.voting }) {
                // Tiles are reused rather than rebuilt, so renderVoting only adds or removes the
                // difference in count and then rebinds each tile.
                renderVoting(votings, it.voting)
            }

            // Triggers on changes to lastWeekRankings; renderRankings runs first, so a null value
            // hides the section before the early return below.
            watch(GameOfTheWeekState.Loaded::lastWeekRankings) { rankings ->
                renderRankings(rankings)

                // The click listener is set only when rankings and their gamePackage are non-null;
                // the lambda captures this rankings value for its challengeId.
                val gamePackage = rankings?.gamePackage ?: return@watch
                rankingsView.rankingsButton.setOnClickListener {
                    bloc?.add(GameOfTheWeekEvent.ShowRankings(gamePackage, rankings.challengeId))
                }
            }
        }.build()
    }.build()

    override fun onClear() {
        // View models are nulled before removal so the tiles and rankingsView no longer keep the
        // last state's data.
        votings.children.filterIsInstance<GameVotingView>().forEach { it.viewModel = null }
        votings.removeAllViews()
        rankingsView.viewModel = null
    }

    private val rankingsView = GameOfTheWeekRankingsView(context).apply {
        visibility = View.GONE
        congratulateButton.setOnClickListener { bloc?.add(GameOfTheWeekEvent.Congratulate) }
        setOnEvent { event -> bloc?.add(event) }
    }

    /**
     * Starts hidden and is shown or hidden together with rankingsView by renderRankings.
     */
    private val divider = imageView {
        setImageDrawable(SectionDividerDrawable(context, colorScheme))
        visibility = View.GONE
    }

    private val header = ListHeaderView(context)

    private val votings = FlexboxLayout(context).apply {
        // Tiles wrap onto new rows, stretch to the tallest tile in a row, and share the leftover
        // space evenly.
        flexWrap = FlexWrap.WRAP
        alignItems = AlignItems.STRETCH
        justifyContent = JustifyContent.SPACE_EVENLY
    }

    private val progressIndicator = CircularProgressIndicator(context).apply {
        id = View.NO_ID
        isIndeterminate = true
        // Resolved from Koin's global context while the view is being built, so Koin must be
        // started before this view is created.
        val contentColor = GlobalContext.get().get<ColorScheme>().contentColor
        setIndicatorColor(
            contentColor,
            contentColor.withAlpha(0.75f),
            contentColor.withAlpha(0.5f)
        )
        trackThickness = dip(2)
        trackColor = Color.TRANSPARENT
        indicatorInset = 0
    }

    init {
        // Content is stacked vertically through constraints (rankings, divider, header, tiles) and
        // wrapped in a vertical scrolling container that fills the parent.
        add(constraintLayout {
            id = View.NO_ID

            add(rankingsView, lParams {
                topToTop = PARENT_ID
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
            })

            add(divider, lParams {
                topToBottom = rankingsView.existingOrNewId
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
            })

            add(header, lParams {
                topToBottom = divider.existingOrNewId
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
            })

            add(votings, lParams {
                topToBottom = header.existingOrNewId
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
            })
        }.wrapInRecyclerView(horizontal = false), lParams(matchConstraints, matchConstraints) {
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
        })

        // Added after the scroll container, so the centred spinner is drawn over the content.
        add(progressIndicator, lParams(wrapContent, wrapContent) {
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
        })
    }

    private fun renderVoting(layout: FlexboxLayout, voting: GameOfTheWeekVoting) {
        // Surplus tiles are removed from the end; with 5 tiles and 3 games, the tiles at index 4
        // and then 3 are removed and unbound.
        while (layout.childCount > voting.games.size) {
            val child = layout.getChildAt(layout.childCount - 1)
            layout.removeViewAt(layout.childCount - 1)
            if (child is GameVotingView) {
                child.viewModel = null
            }
        }

        // Missing tiles are appended; with 1 tile and 3 games, two new tiles are added and share
        // this view's lifecycleOwner.
        while (layout.childCount < voting.games.size) {
            layout.addView(
                GameVotingView(context).apply {
                    lifecycleOwner = this@GameOfTheWeekView.lifecycleOwner
                },
                FlexboxLayout.LayoutParams(wrapContent, wrapContent).apply {
                    alignSelf = AlignSelf.STRETCH
                    // Each tile is at most 100dp wide, which together with wrapping decides how
                    // many fit in a row.
                    maxWidth = dip(100)
                }
            )
        }

        // placing falls back to 1 when a game has no entry, votes may be null, and isCommitVote is
        // null when the actor has not voted, otherwise true only for the game voted for.
        val gameVotings = voting.games.map { gameInfo ->
            GameVoting(
                gamePackage = gameInfo.gamePackage,
                packageJson = gameInfo.packageJson,
                placing = voting.placings[gameInfo.id] ?: 1,
                votes = voting.votes[gameInfo.id],
                isCommitVote = voting.actorVote?.let { it == gameInfo.id },
            )
        }

        gameVotings.forEachIndexed { index, gameVoting ->
            (layout.getChildAt(index) as? GameVotingView)?.run {
                viewModel = gameVoting
                // Listeners are replaced on every render so they always send the package of the
                // game now bound to that tile.
                infoButton.setOnClickListener {
                    bloc?.add(GameOfTheWeekEvent.ShowGameProfile(gameVoting.gamePackage))
                }

                voteButton.setOnClickListener {
                    bloc?.add(GameOfTheWeekEvent.VoteForGame(gameVoting.gamePackage.id))
                }
            }
        }
    }

    private fun renderRankings(rankings: GameOfTheWeekRankings?) {
        // With both rankingsView and divider gone, the header's chained constraints resolve to the
        // top of the layout.
        if (rankings == null) {
            rankingsView.visibility = View.GONE
            divider.visibility = View.GONE
        } else {
            rankingsView.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
            // The view model is assigned only when rankings exist; a null value just hides the
            // view and leaves its old model in place.
            rankingsView.viewModel = rankings
        }
    }
}
