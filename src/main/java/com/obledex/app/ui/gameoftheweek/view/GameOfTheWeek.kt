/*
 * Shows the game-of-the-week section. It resolves a GameOfTheWeekViewModel, collects its bloc
 * state, and renders a loading placeholder, an error state or a lazy list for the loaded state.
 * The loaded list can hold last week's results (game stripe, header with a link to the rankings
 * screen, a podium of up to three winners, congratulate button) and the current voting round (a
 * headline with the start weekday and a row of votable games). User actions go back only as events
 * added to viewModel.bloc, and navigation goes through EloNavigation taken from Koin. VotableGame
 * keeps local layout state so that after a vote tap a filled star flies from the vote button to
 * the game's voted marker.
 */
package com.obledex.app.ui.gameoftheweek.view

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
import androidx.compose.material.Divider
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
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Headline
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
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.legacy.R
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as UIR
import com.obledex.app.ui.gameoftheweek.GameOfTheWeekViewModel
import com.obledex.app.ui.gameoftheweek.bloc.GameOfTheWeekEvent
import com.obledex.app.ui.gameoftheweek.bloc.GameOfTheWeekState
import com.obledex.app.ui.gameoftheweek.model.GameOfTheWeekRankings
import com.obledex.app.ui.gameoftheweek.model.GameOfTheWeekRankings.Ranking
import com.obledex.app.ui.gameoftheweek.model.VotableGame

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.roundToInt

import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext

@Composable
fun GameOfTheWeek() {
    // Taken from the root scope of the global Koin context; here it is only used to find the
    // current screen when no view model is provided locally.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // Passed as the constructor parameters to getViewModel and also used as the remember key.
    val parameters = emptyArray<Any>()
    // Resolve the view model from the local provider or the current screen's navigation view model
    val viewModel: GameOfTheWeekViewModel = remember(parameters) {
        // Lookup order: the view model from LocalViewModel first, otherwise the view model of the
        // navigator's current screen.
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither source has a view model, this throws an IllegalArgumentException whose
        // message names the current screen.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A GameOfTheWeekViewModel owner is used directly; any other owner is cast to
        // NavigationViewModel, which throws if it is a different type, and is asked for a child
        // view model of this class.
        if (owner is GameOfTheWeekViewModel)
            owner
        else
            (owner as NavigationViewModel).getViewModel(GameOfTheWeekViewModel::class, *parameters)
    }

    // Seeding collectAsState with currentState lets the first frame show the bloc's present state
    // without waiting for an emission; the when covers Loading, Error and Loaded.
    when(val state = viewModel.bloc.collectAsState(viewModel.bloc.currentState).value){
        GameOfTheWeekState.Loading -> {
            // The loading placeholder is exactly 300dp tall, while the error state below uses
            // 300dp only as a minimum, so its content can grow.
            Loading(
                modifier = Modifier
                    .height(300.dp)
                    .fillMaxWidth()
            )
        }
        GameOfTheWeekState.Error -> {
            DefaultErrorState(
                modifier = Modifier
                    .heightIn(min = 300.dp)
                    .fillMaxWidth()
            )
        }
        is GameOfTheWeekState.Loaded -> {
            Loaded(viewModel, state)
        }
    }
}

/**
 * The two optional parts of the loaded state are independent: the list can show last week's
 * rankings, the voting round, both (rankings first) or neither.
 */
@Composable
private fun Loaded(viewModel: GameOfTheWeekViewModel, state: GameOfTheWeekState.Loaded, modifier: Modifier = Modifier){
    val lastWeekRankings = state.lastWeekRankings
    val voting = state.voting

    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 24.dp)
    ) {
        // With nothing to show, a blank keyed box with a 300dp minimum height keeps the list at
        // the same minimum height as the loading and error states.
        if(lastWeekRankings == null && voting == null)
            item("empty_state") {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 300.dp)
                )
            }

        // run serves only as a null check; the extension call appends the rankings items to this
        // LazyListScope.
        lastWeekRankings?.run {
            lastWeekRankings(lastWeekRankings, viewModel = viewModel)
        }

        voting?.run {
            item("headline") {
                val locale = Locale.getDefault()
                // The pattern "EEEE" gives the full weekday name of voting.startDate in the
                // default locale, for example "Monday" for an English locale, and that name fills
                // the subline.
                val day = remember(locale) { SimpleDateFormat("EEEE", locale).format(voting.startDate) }

                // The 30dp top padding applies only when no rankings block sits above the
                // headline.
                Headline(
                    headline = stringResource(R.string.game_of_the_week_voting_headline),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = if(lastWeekRankings == null) 30.dp else 0.dp),
                    subline = stringResource(R.string.game_of_the_week_voting_subline, day)
                )
            }

            item("votees") {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    // games resolves on the voting receiver of run. Each game gets a 100dp slot in
                    // a centred row. A game missing from placings gets rank -1, and one missing
                    // from votes gets 0 votes.
                    games.forEach { game ->
                        VotableGame(
                            game = game,
                            actorVote = voting.actorVote,
                            rank = voting.placings[game.gamePackage.id] ?: -1,
                            votes = voting.votes[game.gamePackage.id] ?: 0,
                            modifier = Modifier.width(100.dp)
                        ){
                            // The tap only dispatches the event; the vote itself shows up later
                            // through a new state with actorVote, placings and votes filled in.
                            viewModel.bloc.add(GameOfTheWeekEvent.VoteForGame(game.gamePackage.id))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one votable game: a preview with an info button, its name, and either a vote button or its
 * rank and vote count. It keeps layout coordinates of three nodes to animate a star when the user
 * votes.
 */
@Composable
private fun VotableGame(
    game: VotableGame,
    actorVote: String?,
    rank: Int,
    votes: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
){
    val colors = EloTheme.colors
    val koinScope = currentKoinScope()
    // Resolved from the composition's Koin scope and remembered per scope, so the lookup is not
    // repeated on every recomposition.
    val navigation = remember(koinScope) { koinScope.get<EloNavigation>() }

    // These three coordinate holders are filled by onGloballyPositioned callbacks and are the
    // inputs of the star animation.
    var votedIconLayoutBounds: LayoutCoordinates? by remember { mutableStateOf(null) }
    var voteClicked by remember { mutableStateOf(false) }
    var voteIconLayoutBounds: LayoutCoordinates? by remember { mutableStateOf(null) }
    var containerLayoutBounds: LayoutCoordinates? by remember { mutableStateOf(null) }

    // Holds the flying star's position in pixels, relative to the container box.
    val votedIconOffset = remember { Animatable(Offset.Zero, Offset.VectorConverter) }
    // Remembered without keys, so it is computed once from the first actorVote and a vote cast
    // later does not change it; the flying star is what marks a fresh vote at the marker.
    val isAlreadyVoted: Boolean = remember { actorVote == game.id }

    // Once a vote is cast, fly the star from the vote button to the voted marker
    LaunchedEffect(votedIconLayoutBounds, voteClicked, voteIconLayoutBounds, containerLayoutBounds) {
        // The effect restarts whenever a key changes, and it does nothing until a vote was clicked
        // and all three coordinates have been reported.
        if(!voteClicked) return@LaunchedEffect
        val voteBounds = voteIconLayoutBounds ?: return@LaunchedEffect
        val votedIcon = votedIconLayoutBounds ?: return@LaunchedEffect
        val container = containerLayoutBounds ?: return@LaunchedEffect

        val voteIconPosition = voteBounds.positionInWindow()
        val votedIconPosition = votedIcon.positionInWindow()
        val containerPosition = container.positionInWindow()

        // Subtracting the container's window position turns window positions into container-local
        // ones. Example: vote icon at (140, 900), container at (100, 600) and marker at (176, 680)
        // give a snap to (40, 300) and a 1000ms tween to (76, 80).
        votedIconOffset.snapTo(voteIconPosition - containerPosition)
        votedIconOffset.animateTo(votedIconPosition - containerPosition, tween(1000))
    }

    // Reading the animated value during composition makes this function recompose on each
    // animation frame, so the offset lambda below always gets the latest position.
    val votedIconPosition = votedIconOffset.value

    // This outer box is the reference frame for the animation: it holds both the column and the
    // overlay star, and its coordinates are what the positions are measured against.
    Box(
        modifier.padding(horizontal = 2.dp)
        .onGloballyPositioned {
            containerLayoutBounds = it
        }){
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier.fillMaxWidth()
            ) {
                GamePreview(
                    gamePackage = game.gamePackage,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(top = 4.dp)
                        .size(80.dp)
                        .clip(RoundedCornerShape(6.dp))
                )
                // The info button opens the game's profile screen, with the game package id as
                // gameId.
                EloIconButton(
                    onClick = { navigation.navigate(ScreenName.GameProfile, GameProfileArgs(gameId = game.gamePackage.id)) },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(end = 4.dp),
                    background = SolidColor(colors.baseColor)
                ) {
                    Icon(
                        painter = painterResource(AssetsR.drawable.icon_info_circle),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = colors.contentColor
                    )
                }
                // This 24dp slot is always laid out, even when empty, so its coordinates can serve
                // as the animation target; it is shifted 5dp down from the preview's bottom-end
                // corner.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(24.dp)
                        .offset(y = 5.dp)
                        .onGloballyPositioned {
                            votedIconLayoutBounds = it
                        }
                ){
                    // The static filled star shows only if, at first composition, the actor's vote
                    // was already for this game.
                    if(isAlreadyVoted)
                        Icon(
                            painter = painterResource(AssetsR.drawable.icon_star_filled),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            tint = colors.premiumColor1
                        )
                }
            }
            Text(
                text = game.gamePackage.name,
                modifier = Modifier.fillMaxWidth(),
                color = colors.contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.overline
            )

            // The crossfade switches on whether actorVote is null, not on which game got the vote,
            // so once any vote exists every game shows its rank and votes instead of the vote
            // button.
            Crossfade(
                targetState = actorVote,
                modifier = Modifier.fillMaxWidth().height(50.dp)
            ) { gameId ->
                if(gameId == null)
                    Box(
                        modifier = modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopCenter
                    ){
                        // voteClicked is set before the event is sent, so the overlay star and the
                        // animation effect start locally without waiting for new state.
                        IconButton(onClick = {
                            voteClicked = true
                            onClick()
                        }) {
                            Icon(
                                painter = painterResource(AssetsR.drawable.icon_star),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp).onGloballyPositioned { voteIconLayoutBounds = it },
                                tint = colors.contentColor
                            )
                        }
                    }
                else {
                    // The label has two lines: the rank through integer_label in subtitle style,
                    // then the pluralized vote count in caption style. For example, rank 2 with 1
                    // vote selects the singular plural form. A rank of -1 (no placing) is passed
                    // to the label unchanged.
                    val text = buildAnnotatedString {
                        withStyle(EloTheme.typography.subtitle1.toSpanStyle(colors.contentColor)){
                            append(stringResource(UIR.string.integer_label, rank))
                        }

                        append("\n")

                        withStyle(EloTheme.typography.caption.toSpanStyle(colors.neutralDarkColor)){
                            append(quantityStringResource(R.plurals.game_of_the_week_votes, votes, votes))
                        }
                    }

                    Text(
                        text = text,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }


        // The overlay star is anchored at the container's top-start corner and moved by the
        // animated offset. Until the effect snaps it, the offset is Offset.Zero, which is that
        // corner.
        if(voteClicked)
            Icon(
                painter = painterResource(AssetsR.drawable.icon_star_filled),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .size(24.dp)
                    .offset {
                        // The offset is applied in the placement phase, and fractional pixel
                        // values are rounded to whole pixels.
                        IntOffset(
                            x = votedIconPosition.x.roundToInt(),
                            y = votedIconPosition.y.roundToInt()
                        )
                    },
                tint = colors.premiumColor1
            )
    }
}

/**
 * A podium slot holds a Spacer of the same modifier when a ranking is missing, so the row keeps
 * its three-slot layout when there are fewer than three rankings.
 */
@Composable
@NonRestartableComposable
private fun WinnerOrSpacer(ranking: Ranking?, rankingType: RankingType, modifier: Modifier = Modifier){
    if(ranking != null)
        Winner(ranking, rankingType, modifier)
    else
        Spacer(modifier)
}

/**
 * Shows one podium entry: an avatar sized by rank, the username, the points and the rank number.
 */
@Composable
private fun Winner(ranking: Ranking, rankingType: RankingType, modifier: Modifier = Modifier){
    val colors = EloTheme.colors

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.size(78.dp)
        ){
            Avatar(
                url = ranking.user.avatarURL,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .size(when(ranking.rank){
                        1 -> 78.dp
                        2 -> 64.dp
                        else -> 48.dp
                    })
            ){
                // A title badge is drawn over the avatar's bottom only when the user has a title.
                ranking.user.title?.run {
                    UserTitle(this, modifier = Modifier.align(Alignment.BottomCenter))
                }
            }
        }
        Text(
            text = ranking.user.username,
            color = colors.neutralDarkColor,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = EloTheme.typography.caption
        )

        // Elo ranking types use the Elo-points plural; every other type uses the plain points
        // plural. The points value is both the quantity and the format argument.
        Text(
            text = if(rankingType == RankingType.Elo)
                quantityStringResource(R.plurals.game_of_the_week_rankings_elo_points, ranking.points, ranking.points)
            else
                quantityStringResource(R.plurals.game_of_the_week_rankings_points, ranking.points, ranking.points),
            color = colors.neutralDarkColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.caption
        )

        // The rank number is larger (h4) for first place and h5 for the others.
        Text(
            text = stringResource(UIR.string.integer_label, ranking.rank),
            color = colors.contentColor,
            style = if(ranking.rank == 1)
                EloTheme.typography.h4
            else
                EloTheme.typography.h5
        )
    }
}


/**
 * Appends last week's results as keyed lazy items: game stripe, header, podium, congratulations
 * row and divider.
 */
private fun LazyListScope.lastWeekRankings(lastWeekRankings: GameOfTheWeekRankings, viewModel: GameOfTheWeekViewModel){
    item("last_week_stripe") {
        GamePackageStripe(
            gamePackage = lastWeekRankings.gamePackage,
            modifier = Modifier
                .fillMaxWidth()
                .height(68.dp)
        )
    }
    item("last_week_header") {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
            contentAlignment = Alignment.TopStart
        ){
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.game_of_the_week_rankings_headline, lastWeekRankings.rankings.size),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.subtitle1
                )
                Text(
                    text = stringResource(R.string.game_of_the_week_rankings_subline, lastWeekRankings.gamePackage.name),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                    color = EloTheme.colors.neutralDarkColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.caption
                )
            }
            // Navigation is resolved inside the item content, since composition locals such as the
            // Koin scope are only available there.
            val koinScope = currentKoinScope()
            val navigation = remember(koinScope) { koinScope.get<EloNavigation>() }
            EloIconButton(
                background = EloTheme.colors.baseColor,
                onClick = {
                    navigation.navigate(ScreenName.Rankings, RankingsArgs(lastWeekRankings.gamePackage, null, lastWeekRankings.challengeId)) },
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = 12.dp)
            ) {
                Icon(
                    painter = painterResource(AssetsR.drawable.icon_info_circle),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = EloTheme.colors.contentColor
                )
            }
        }
    }
    item(key = "winners") {
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top
        ) {
            // Slots are filled from indexes 1, 0 and 2, so the first list entry stands in the
            // middle with the second on the left and the third on the right. getOrNull returns
            // null for indexes past the end, which turns that slot into a spacer. A game package
            // without a ranking type is treated as Elo.
            WinnerOrSpacer(
                ranking = lastWeekRankings.rankings.getOrNull(1),
                rankingType = lastWeekRankings.gamePackage.ranking ?: RankingType.Elo,
                modifier = Modifier.width(100.dp)
            )
            WinnerOrSpacer(
                ranking = lastWeekRankings.rankings.getOrNull(0),
                rankingType = lastWeekRankings.gamePackage.ranking ?: RankingType.Elo,
                modifier = Modifier.width(100.dp))
            WinnerOrSpacer(
                ranking = lastWeekRankings.rankings.getOrNull(2),
                rankingType = lastWeekRankings.gamePackage.ranking ?: RankingType.Elo,
                modifier = Modifier.width(100.dp)
            )
        }
    }
    item(key = "congratulations") {
        // The crossfade swaps the congratulate button for the text showing the congratulations
        // count once actorCongratulated turns true; while isBusy is set, the button shows a
        // spinner.
        Crossfade(
            targetState = lastWeekRankings.actorCongratulated
        ) { actorCongratulated ->
            Box(
                modifier = Modifier.fillMaxWidth().height(50.dp),
                contentAlignment = Alignment.Center
            ) {
                if(actorCongratulated)
                    Text(
                        text = stringResource(R.string.game_of_the_week_rankings_congratulated, lastWeekRankings.congratulations),
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                        color = EloTheme.colors.contentColor,
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.subtitle1
                    )
                else
                    EloButton(
                        text = stringResource(R.string.game_of_the_week_rankings_congratulate),
                        onClick = {
                            viewModel.bloc.add(GameOfTheWeekEvent.Congratulate)
                        },
                        spinning = lastWeekRankings.isBusy
                    )
            }
        }
    }

    // The list ends with the item keyed "divider", whose content is dividerItem.
    item(key = "divider", content = dividerItem)
}
