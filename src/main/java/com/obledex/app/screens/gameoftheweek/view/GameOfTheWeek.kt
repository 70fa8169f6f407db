/*
 * Shows last week's Game of the Week results and the current vote among games. GameOfTheWeek finds
 * a GameOfTheWeekViewModel and collects its bloc state. It shows a loading view, an error view, or
 * the Loaded list. Loaded fills a LazyColumn: LastWeekRankings adds a stripe, a header, a podium,
 * a congratulations item and a divider, and a running vote adds a headline and the votees.
 * VotableGame flies a star from the vote button to the game's corner after a click, using window
 * positions that its layout callbacks record. Winner and WinnerOrSpacer lay out the podium with
 * first place in the middle.
 */
package com.obledex.app.screens.gameoftheweek.view

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.compose.ui.UserTitle
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.compose.ui.gamepackage.GamePreview
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.navigator.LadderArgs
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.screens.gameoftheweek.GameOfTheWeekViewModel
import com.obledex.app.screens.gameoftheweek.bloc.GameOfTheWeekState
import com.obledex.app.screens.gameoftheweek.model.GameOfTheWeekRankings
import com.obledex.app.screens.gameoftheweek.model.VotableGame
import com.obledex.app.ui.assets.R
import com.obledex.app.ui.foundation.R as FoundationR
import com.obledex.app.feature.legacy.R as LegacyR
import kotlin.math.roundToInt
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/**
 * Entry composable for the screen. It resolves the view model, collects the bloc state and picks
 * the content for each state.
 */
@Composable
fun GameOfTheWeek() {
    // Resolve the view model from the composition or from the current back stack entry
    val parameters = arrayOf<Any?>()
    // Navigation is read straight from Koin's global context instead of through koinInject, so it
    // is looked up again on every composition.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val owner = LocalViewModel.current
    // A view model provided by the composition through LocalViewModel wins. Otherwise the view
    // model of the navigator's current screen is used.
    val viewModel = remember(parameters) {
        val screenViewModel = owner
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Fails with IllegalArgumentException, naming the current screen, when neither the
        // composition nor the back stack supplies a view model.
        requireNotNull(screenViewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The resolved owner may be the screen's own view model or a NavigationViewModel that
        // hands out child view models by class. Any other type fails the cast with
        // ClassCastException.
        if (screenViewModel is GameOfTheWeekViewModel) {
            screenViewModel
        } else {
            (screenViewModel as NavigationViewModel).getViewModel(GameOfTheWeekViewModel::class, *parameters)
        }
    }

    // Seeding collectAsState with currentState makes the first frame show the bloc's present state
    // rather than waiting for the next emission.
    val state by viewModel.bloc.collectAsState(viewModel.bloc.currentState)

    // Binding the state to s lets the Loaded branch smart-cast. States outside the three handled
    // ones render nothing.
    when (val s = state) {
        // A fixed 300dp height keeps the loading block the same size no matter how long it takes.
        GameOfTheWeekState.Loading -> {
            Loading(
                modifier = Modifier
                    .height(300.dp)
                    .fillMaxWidth()
            )
        }

        // The error view is at least 300dp tall, matching the loading block, but may grow with its
        // content.
        GameOfTheWeekState.Error -> {
            DefaultErrorState(
                modifier = Modifier
                    .heightIn(min = 300.dp)
                    .fillMaxWidth()
            )
        }

        is GameOfTheWeekState.Loaded -> Loaded(viewModel, s)

        else -> {}
    }
}

/**
 * Builds the scrolling body from the two optional parts of a Loaded state: last week's rankings
 * and the current voting.
 */
@Composable
private fun Loaded(
    viewModel: GameOfTheWeekViewModel,
    state: GameOfTheWeekState.Loaded,
    modifier: Modifier = Modifier
) {
    // Item keys here and in LastWeekRankings share one LazyColumn, so they must stay distinct,
    // because LazyColumn rejects duplicate keys.
    LazyColumn(
        modifier = modifier
            .fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 24.dp)
    ) {
        val lastWeekRankings = state.lastWeekRankings
        val voting = state.voting

        // The empty state appears only when both parts are missing. If either part exists, that
        // part alone fills the list.
        if (lastWeekRankings == null && voting == null) {
            item(
                key = "empty_state"
            ) {
                GameOfTheWeekEmptyState()
            }
        }

        if (lastWeekRankings != null) {
            // An extension on the list scope, so it adds several items of its own instead of one
            // wrapped item.
            LastWeekRankings(lastWeekRankings, viewModel)
        }

        if (voting != null) {
            item(
                key = "headline"
            ) {
                // The headline also gets lastWeekRankings, which may be null here while voting is
                // not.
                GameOfTheWeekHeadline(
                    lastWeekRankings = lastWeekRankings,
                    voting = voting
                )
            }

            item(
                key = "votees"
            ) {
                GameOfTheWeekVotees(
                    voting = voting,
                    viewModel = viewModel
                )
            }
        }
    }
}

/**
 * One game card in the vote. It shows a preview, an info button and the name, then either a vote
 * button or, once a vote exists, this game's rank and vote count. It also draws the star that
 * flies from the button to the card's corner.
 */
@Composable
private fun VotableGame(
    game: VotableGame,
    actorVote: String?,
    rank: Int,
    votes: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val colors = EloTheme.colors
    val navigation = koinInject<EloNavigation>()

    // Window layout coordinates of three anchors: the star slot in the card's corner (the flight's
    // end), the vote button icon (its start) and the outer box (the origin for both).
    var votedCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    var voteClicked by remember { mutableStateOf(false) }
    var voteButtonCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    var boxPosition by remember { mutableStateOf<LayoutCoordinates?>(null) }

    // The flying star's offset from the outer box's top-left corner, in pixels.
    val votePosition = remember { Animatable(Offset.Zero, Offset.VectorConverter) }

    // Computed once from the actorVote of the first composition. remember has no key, so later
    // changes to actorVote do not reset it.
    var isOwnVote by remember { mutableStateOf(actorVote == game.id) }


    // Restarts whenever a key changes, so the flight starts once the click has happened and all
    // three anchors have been laid out, in whichever order they arrive.
    LaunchedEffect(
        votedCoordinates,
        voteClicked,
        voteButtonCoordinates,
        boxPosition
    ) {
        if (!voteClicked) {
            return@LaunchedEffect
        }

        // If any anchor has not been positioned yet, the effect returns and runs again when that
        // coordinate arrives.
        val voteButton = voteButtonCoordinates ?: return@LaunchedEffect
        val voted = votedCoordinates ?: return@LaunchedEffect
        val box = boxPosition ?: return@LaunchedEffect

        val voteButtonOffset = voteButton.positionInWindow()
        val votedOffset = voted.positionInWindow()
        val boxOffset = box.positionInWindow()

        // Both ends are made relative to the outer box. For example, a button at window (150,
        // 400), a box at (100, 300) and a star slot at (170, 380) give a start of (50, 100) and an
        // end of (70, 80), animated over 1000 ms.
        votePosition.snapTo(voteButtonOffset - boxOffset)
        votePosition.animateTo(votedOffset - boxOffset, tween(1000))
    }

    // Reading the animated value during composition recomposes the card on every animation frame.
    val currentVotePosition = votePosition.value

    // The outer box is the coordinate origin for the flying star, and its position is recorded on
    // each layout pass.
    Box(
        modifier = modifier
            .padding(horizontal = 2.dp)
            .onGloballyPositioned { boxPosition = it }
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                GamePreview(
                    gamePackage = game.gamePackage,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(top = 4.dp)
                        .size(80.dp)
                        .clip(RoundedCornerShape(6.dp))
                )

                // The info button opens the game's profile screen for this game's package id.
                EloIconButton(
                    onClick = {
                        navigation.navigate(ScreenName.GameProfile, GameProfileArgs(game.gamePackage.id))
                    },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(end = 4.dp),
                    brush = SolidColor(colors.baseColor)
                ) {
                    Icon(
                        painter = painterResource(R.drawable.icon_info_circle),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = colors.contentColor
                    )
                }

                // A 24dp slot at the preview's bottom-right corner, nudged 5dp down. Its recorded
                // position is where the flying star lands.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(24.dp)
                        .offset(
                            y = 5.dp
                        )
                        .onGloballyPositioned { votedCoordinates = it }
                ) {
                    // The filled star shows only when the actor's vote was for this game when the
                    // card first composed.
                    if (isOwnVote) {
                        Icon(
                            painter = painterResource(R.drawable.icon_star_filled),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            tint = colors.premiumColor1
                        )
                    }
                }
            }

            Text(
                text = game.gamePackage.name,
                modifier = Modifier.fillMaxWidth(),
                color = colors.contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.overline
            )

            // Fades between two layouts keyed on actorVote. Null means the actor has not voted, so
            // a vote button shows. Any vote, for this game or another, reveals this game's rank
            // and vote count.
            Crossfade(
                targetState = actorVote,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
            ) { vote ->
                if (vote == null) {
                    Box(
                        modifier = modifier
                            .fillMaxWidth(),
                        contentAlignment = Alignment.TopCenter
                    ) {
                        // voteClicked is set before onClick runs, so the flying star and its
                        // animation effect start in the same click.
                        IconButton(
                            onClick = {
                                voteClicked = true
                                onClick()
                            }
                        ) {
                            // Coordinates come from the icon, not the IconButton, so the star
                            // starts from the drawn icon rather than the larger touch area.
                            VoteButtonIcon(
                                colors = colors,
                                modifier = Modifier.onGloballyPositioned { voteButtonCoordinates = it }
                            )
                        }
                    }
                } else {
                    // Two lines in one Text: the rank formatted as an integer label, then the
                    // plural vote count, each with its own span style.
                    Text(
                        text = buildAnnotatedString {
                            withStyle(EloTheme.typography.subtitle1.toSpanStyle(colors.contentColor)) {
                                append(stringResource(FoundationR.string.integer_label, rank))
                            }

                            append("\n")

                            withStyle(EloTheme.typography.caption.toSpanStyle(colors.neutralDarkColor)) {
                                append(quantityStringResource(LegacyR.plurals.game_of_the_week_votes, votes, votes))
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        // The flying star exists only after a click. It is placed at the box's top-start plus the
        // animated offset, rounded to whole pixels.
        if (voteClicked) {
            Icon(
                painter = painterResource(R.drawable.icon_star_filled),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .size(24.dp)
                    .offset { IntOffset(currentVotePosition.x.roundToInt(), currentVotePosition.y.roundToInt()) },
                tint = colors.premiumColor1
            )
        }
    }
}

/**
 * Adds last week's result items in a fixed order: stripe, header, podium, congratulations,
 * divider.
 */
private fun LazyListScope.LastWeekRankings(
    lastWeekRankings: GameOfTheWeekRankings,
    viewModel: GameOfTheWeekViewModel
) {
    item(
        key = "last_week_stripe"
    ) {
        GamePackageStripe(
            gamePackage = lastWeekRankings.gamePackage,
            modifier = Modifier
                .fillMaxWidth()
                .height(68.dp)
        )
    }

    item(
        key = "last_week_header"
    ) {
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp)) {
            Column {
                // The headline is formatted with the number of ranked entries, not with a fixed
                // podium size.
                Text(
                    text = stringResource(LegacyR.string.game_of_the_week_rankings_headline, lastWeekRankings.rankings.size),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp),
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.subtitle1
                )

                Text(
                    text = stringResource(LegacyR.string.game_of_the_week_rankings_subline, lastWeekRankings.gamePackage.name),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp),
                    color = EloTheme.colors.neutralDarkColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.caption
                )
            }

            // Resolved inside the item so the item's composition can get navigation from Koin.
            val navigation = koinInject<EloNavigation>()
            EloIconButton(
                EloTheme.colors.baseColor,
                onClick = {
                    (lastWeekRankings.gamePackage.ranking as? RankingType.Rating)?.let {
                        navigation.navigate(
                            ScreenName.Ladder,
                            LadderArgs(
                                ladderId = "${lastWeekRankings.gamePackage.id.value}_${it.moduleId}_${it.colorId}",
                                rankingType = it
                            )
                        )
                    }
                },
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 12.dp),
                padding = 2.dp
            ) {
                GameOfTheWeekRankingsIcon()
            }
        }
    }

    item(
        key = "winners"
    ) {
        // Podium order is second, first, third. getOrNull turns a missing place into a 100dp
        // spacer. With two rankings, for example, the right slot stays empty and the first two
        // keep their positions.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top
        ) {
            WinnerOrSpacer(
                lastWeekRankings.rankings.getOrNull(1),
                lastWeekRankings.gamePackage.ranking,
                Modifier.width(100.dp)
            )
            WinnerOrSpacer(
                lastWeekRankings.rankings.getOrNull(0),
                lastWeekRankings.gamePackage.ranking,
                Modifier.width(100.dp)
            )
            WinnerOrSpacer(
                lastWeekRankings.rankings.getOrNull(2),
                lastWeekRankings.gamePackage.ranking,
                Modifier.width(100.dp)
            )
        }
    }

    item(
        key = "congratulations"
    ) {
        // Switches the congratulations content with a crossfade when the actor's congratulated
        // flag changes.
        Crossfade(
            targetState = lastWeekRankings.actorCongratulated
        ) {
            CongratulationsContent(
                congratulated = it,
                rankings = lastWeekRankings,
                viewModel = viewModel
            )
        }
    }

    item(
        key = "divider"
    ) {
        GameOfTheWeekDivider()
    }
}

/**
 * Fills a podium slot with a winner or a blank of the same width so the row's layout does not
 * shift. It is only a branch, so it does not restart on its own.
 */
@Composable
@NonRestartableComposable
private fun WinnerOrSpacer(
    ranking: GameOfTheWeekRankings.Ranking?,
    type: RankingType,
    modifier: Modifier = Modifier
) {
    if (ranking != null) {
        Winner(ranking, type, modifier)
    } else {
        Spacer(modifier = modifier)
    }
}

@Composable
private fun Winner(
    ranking: GameOfTheWeekRankings.Ranking,
    type: RankingType,
    modifier: Modifier = Modifier
) {
    val title = ranking.user.title
    val rank = ranking.rank
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.size(78.dp)
        ) {
            // Avatar size drops with rank: 78dp for first, 64dp for second, 48dp for any other.
            // The avatar sits bottom-aligned in a fixed 78dp box, so the names below stay on one
            // baseline.
            val size = when (rank) {
                1 -> 78.dp
                2 -> 64.dp
                else -> 48.dp
            }

            Avatar(
                imageUrl = ranking.user.avatarURL,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .size(size),
                content = {
                    if (title != null) {
                        UserTitle(
                            data = title,
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                        )
                    }
                }
            )
        }

        Text(
            text = ranking.user.username,
            color = EloTheme.colors.neutralDarkColor,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = EloTheme.typography.caption
        )

        // Elo rankings use the Elo-points plural, and every other type uses plain points. The
        // points value picks the plural form and also fills the format.
        Text(
            text = if (type == RankingType.Elo) {
                quantityStringResource(LegacyR.plurals.game_of_the_week_rankings_elo_points, ranking.points, ranking.points)
            } else {
                quantityStringResource(LegacyR.plurals.game_of_the_week_rankings_points, ranking.points, ranking.points)
            },
            color = EloTheme.colors.neutralDarkColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.caption
        )

        // First place gets the larger h4 style, and any other rank uses h5.
        Text(
            text = stringResource(com.obledex.app.ui.foundation.R.string.integer_label, ranking.rank),
            color = EloTheme.colors.contentColor,
            style = if (ranking.rank == 1) EloTheme.typography.h4 else EloTheme.typography.h5
        )
    }
}
