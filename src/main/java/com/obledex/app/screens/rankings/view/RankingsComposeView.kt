/*
 * Renders the rankings screen for a game package from the state held by RankingsViewModel.
 * Rankings resolves the view model, collects its state and chooses loading, empty or loaded
 * content beneath a fixed package stripe. The loaded list mixes ranking rows, segment banners and
 * load-more buttons, and it opens scrolled to the viewer's own row. Every user action goes back to
 * the view model as a RankingsEvent through a single onEvent callback, which the private row
 * composables receive as a parameter.
 */
package com.obledex.app.screens.rankings.view

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.chat.data.format
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.compose.ui.lists.ExpandableRowItem
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.utils.format
import com.obledex.app.core.android.utils.TimeResolution
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserTitle
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.indexOfFirstOrNull
import com.obledex.app.screens.rankings.bloc.RankingsEvent
import com.obledex.app.screens.rankings.bloc.RankingsState
import com.obledex.app.screens.rankings.bloc.RankingsViewModel
import com.obledex.app.screens.rankings.model.LoadMoreItem
import com.obledex.app.screens.rankings.model.RankingItem
import com.obledex.app.screens.rankings.model.RankingSegment
import com.obledex.app.screens.rankings.model.RankingSegmentItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.koin.core.context.GlobalContext
import com.obledex.app.feature.legacy.R
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR

@Composable
fun Rankings() {
    val parameters = emptyArray<Any>()
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // The view model provided through LocalViewModel takes priority; if there is none, the current
    // navigator screen's view model is used. If neither exists, this throws with the screen name.
    // A RankingsViewModel is used as it is; any other object is cast to NavigationViewModel and
    // asked for one, so a view model of another type fails with a cast error.
    val model = remember(parameters) {
        val viewModel = localViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        ?: throw IllegalArgumentException("no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}")
        viewModel as? RankingsViewModel
            ?: (viewModel as NavigationViewModel).getViewModel(RankingsViewModel::class, *parameters)
    }

    // Each new state emitted by the view model recomposes the screen, and the when below then
    // switches the content.
    val state by model.state.collectAsState()
    val onEvent = model::handleEvent

    Column(Modifier.fillMaxSize()) {
        // The stripe sits outside the when, so it shows in every state, including Loading and the
        // unhandled ones.
        GamePackageStripe(
            state.gamePackage,
            modifier = Modifier
                .fillMaxWidth()
                .height(68.dp)
        )
        when (val current = state) {
            is RankingsState.Loading -> Loading()

            is RankingsState.Empty -> {
                Header(current.gamePackage, null)
                // A null groupKey means the empty ranking belongs to the whole package, so the
                // headline names the package. Otherwise the group variants of both texts are used.
                EmptyStateView(
                    if (current.groupKey == null)
                        stringResource(R.string.rankings_empty_state_headline, current.gamePackage.name)
                    else
                        stringResource(R.string.rankings_empty_state_headline_group)
                    ,
                    stringResource(
                        if (current.groupKey == null)
                            R.string.rankings_empty_state_subline
                        else
                            R.string.rankings_empty_state_subline_group
                    ),
                    imageUri = EloEmptyStateUris.games
                )
            }

            is RankingsState.Loaded -> {
                Header(current.gamePackage, current.gameOfTheWeek)

                // Load-more entries for the two ends are kept in a map by direction, separately
                // from the rankings list. A missing key means that end has nothing more to load.
                val loadMoreUp = current.loadMore[LoadMoreItem.Direction.Up]
                val loadMoreDown = current.loadMore[LoadMoreItem.Direction.Down]

                val initialFirstVisibleItemIndex =
                    remember {
                        // Finds the first RankingItem that belongs to the current user and adds
                        // one when an upward loader is placed ahead of the rankings. For example,
                        // the user at index 4 with loadMoreUp present gives 5. If the user is not
                        // found, the list starts at 0. Because remember has no keys, the value is
                        // computed only once, so later loads do not scroll the list again.
                        current.rankings.indexOfFirstOrNull { (it as? RankingItem)?.user?.userId == current.userId }
                            ?.let { if (loadMoreUp != null) it + 1 else it } ?: 0
                    }
                val listState =
                    rememberLazyListState(
                        initialFirstVisibleItemIndex = initialFirstVisibleItemIndex,
                    )

                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 20.dp)
                ) {
                    if (loadMoreUp != null) {
                        // The key comes from the direction's class name, so the top and bottom
                        // loaders keep their identity across pages. The shared contentType lets
                        // them reuse each other's compositions.
                        item(
                            key = loadMoreUp.direction::class.simpleName,
                            contentType = "load-more"
                        ) {
                            LoadMore(loadMoreUp, onEvent = onEvent)
                        }
                    }
                    // Rows are emitted in the order given by the state. Every item rendered must
                    // be one of the three listed kinds.
                    current.rankings.forEach { rankingOrLoadMoreItem ->
                        when (rankingOrLoadMoreItem) {
                            is RankingItem -> item(
                                key = "${rankingOrLoadMoreItem.user.userId}:${rankingOrLoadMoreItem.rank}",
                                contentType = "ranking"
                            ) {
                                RankingItem(current.userId, rankingOrLoadMoreItem, onEvent = onEvent)
                            }
                            is LoadMoreItem -> item {
                                LoadMore(rankingOrLoadMoreItem, onEvent = onEvent)
                            }
                            is RankingSegmentItem -> item(
                                key = rankingOrLoadMoreItem.segment::class.simpleName,
                                contentType = "segment"
                            ) {
                                RankingSegmentItem(rankingOrLoadMoreItem)
                            }
                        }
                    }
                    // The bottom loader goes after every ranking, which keeps the list order
                    // consistent with the index shift above.
                    if (loadMoreDown != null) {
                        item(
                            key = loadMoreDown.direction::class.simpleName,
                            contentType = "load-more"
                        ) {
                            LoadMore(loadMoreDown, onEvent = onEvent)
                        }
                    }
                }
                // The pinned row is placed outside the LazyColumn, below the list, so it stays
                // visible while the list scrolls. It passes no rank and no click handler, so the
                // row shows "?" and does nothing when tapped.
                current.actorNotRanked?.let { item ->
                    EloSurface(
                        backgroundColor = EloTheme.colors.baseColor,
                        modifier = Modifier.fillMaxWidth(),
                        cornerRadius = 10.dp
                    ) {
                        RankingItem(
                            actorUserId = current.actorUserId,
                            user = item,
                            points = current.actorScoringPoints
                        )
                    }
                }
            }

            else -> {
                // Do nothing
            }
        }
    }
}

@Composable
private fun Header(
    gamePackage: GamePackage,
    gameOfTheWeek: GameOfTheWeek?,
) {
    val context = LocalContext.current
    // The "EEEE" pattern gives the full weekday name in the device locale. A new formatter is
    // created on every recomposition.
    val format = SimpleDateFormat("EEEE", Locale.getDefault())

    ListHeaderView(
        headline = buildAnnotatedString {
            append(context.getString(R.string.rankings_headline, gamePackage.name))
        },
        subline = buildAnnotatedString {
            // A package with no ranking type gets an empty subline, and the game-of-the-week text
            // then follows directly after the blank lines.
            append(gamePackage.ranking?.asSubline(context) ?: "")
            if (gameOfTheWeek != null) {
                withStyle(EloTheme.typography.overline.toSpanStyle()) {
                    // The two line breaks sit inside the overline style, which sets the end-date
                    // note off from the ranking description.
                    append("\n\n")
                    append(context.getString(R.string.rankings_game_of_the_week_subline, gameOfTheWeek.endDate.format(format)))
                }
            }
        }
    )
}

/**
 * Maps each ranking type to its explanatory subline. Any type not listed here falls back to the
 * Elo text.
 */
private fun RankingType.asSubline(context: Context): String =
    when (this) {
        RankingType.Elo -> context.getString(R.string.rankings_subline_elo)
        RankingType.Match -> context.getString(R.string.rankings_subline_match)
        RankingType.Sum -> context.getString(R.string.rankings_subline_sum)
        RankingType.HighscoreMin -> context.getString(R.string.rankings_subline_highscore_min)
        RankingType.HighscoreMax -> context.getString(R.string.rankings_subline_highscore_max)
        RankingType.Tournament -> context.getString(R.string.rankings_subline_tournament)
        else -> context.getString(R.string.rankings_subline_elo)
    }

@Composable
private fun RankingSegmentItem(item: RankingSegmentItem, modifier: Modifier = Modifier) {
    // Picks the background drawable and the text colour for the segment. Segments that are not
    // listed get the first drawable and the default colour, and the label below falls back to the
    // player string in the same way.
    val (drawable, color) = when (item.segment) {
        RankingSegment.Connoisseur -> AssetsR.drawable.highscores_2 to Color(0xFF14484D)
        RankingSegment.Veteran -> AssetsR.drawable.highscores_4 to Color(0xFFFCB9FF)
        RankingSegment.Expert -> AssetsR.drawable.highscores_3 to Color(0xFF254A14)
        RankingSegment.Legend -> AssetsR.drawable.highscores_5 to Color(0xFF5F3509)
        else -> AssetsR.drawable.highscores_1 to Color(0xFF363232)
    }

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // The image is cropped to a padded rounded strip 42dp tall. The label Column is centred on
        // top of it inside the same Box.
        Image(
            painter = painterResource(drawable),
            contentDescription = null,
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth()
                .height(42.dp)
                .clip(RoundedCornerShape(6.dp)),
            contentScale = ContentScale.Crop
        )

        Column(
            modifier = Modifier
                .align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(
                    when (item.segment) {
                        RankingSegment.Legend -> R.string.ranking_segment_legend
                        RankingSegment.Veteran -> R.string.ranking_segment_veteran
                        RankingSegment.Expert -> R.string.ranking_segment_expert
                        RankingSegment.Connoisseur -> R.string.ranking_segment_connoiseur
                        else -> R.string.ranking_segment_player
                    }
                ),
                color = color,
                style = EloTheme.typography.button,
            )
            // A null upper bound means the segment has no upper limit, so only the lower bound is
            // shown, followed by "+" (for example "1000+"). Otherwise both bounds appear, joined
            // by " - ". Each number is formatted through integer_label.
            val rangeText = when {
                item.to == null -> "${stringResource(FoundationR.string.integer_label, item.from)}+"
                else -> "${stringResource(FoundationR.string.integer_label, item.from)} - ${stringResource(FoundationR.string.integer_label, item.to)}"
            }
            Text(
                text = rangeText,
                color = color,
                style = EloTheme.typography.overlineBold,
            )
        }
    }
}

@Composable
private fun LoadMore(
    item: LoadMoreItem,
    modifier: Modifier = Modifier,
    onEvent: (RankingsEvent) -> Unit
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Taps are ignored while the item is busy, so one loader cannot queue a second LoadMore
        // event before the first one finishes. The button also receives isBusy for its own busy
        // display.
        EloTextButton(
            onEvent = { if (!item.isBusy) onEvent(RankingsEvent.LoadMore(item)) },
            text = stringResource(R.string.rankings_load_more),
            color = EloTheme.colors.secondaryColor,
            isBusy = item.isBusy
        )
    }
}

/**
 * Adapts a RankingItem from the list into the general row by taking the rank, points, title and
 * last update from the model. The Boolean passed by the row's click callback is ignored, and every
 * tap sends ItemClicked with the whole item.
 */
@Composable
private fun RankingItem(
    actorUserId: String?,
    item: RankingItem,
    modifier: Modifier = Modifier,
    onEvent: (RankingsEvent) -> Unit
) = RankingItem(
    actorUserId = actorUserId,
    user = item.user,
    modifier = modifier,
    rank = item.rank,
    points = item.points,
    title = item.user.title,
    lastUpdate = item.lastUpdate,
    onClick = { onEvent(RankingsEvent.ItemClicked(item)) }
)

/**
 * Shared row for list entries and for the pinned actor entry. Rank, points, title and lastUpdate
 * are optional, and each part of the row appears only when its value is present.
 */
@Composable
private fun RankingItem(
    actorUserId: String?,
    user: User,
    modifier: Modifier = Modifier,
    rank: Int? = null,
    points: Int? = null,
    title: UserTitle? = null,
    lastUpdate: Date? = null,
    onClick: ((Boolean) -> Unit)? = null
) {
    // The row counts as the actor's when the user ids match. An actor row with no rank is the
    // unranked case, which replaces the name and the age line with a not-ranked caption.
    val isActor = user.userId == actorUserId
    val isUnrankedActor = isActor && rank == null
    // The row content receives isExpanded but does not use it. Without a handler, the click falls
    // back to a no-op.
    ExpandableRowItem(
        isActor = isActor,
        modifier = modifier.fillMaxWidth(),
        onClick = onClick ?: { /* do nothing */ }
    ) { isExpanded ->
        Text(
            text = rank?.let { stringResource(FoundationR.string.integer_label, it) } ?: "?",
            modifier = Modifier
                .width(46.dp)
                .padding(end = 15.dp),
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.End,
            style = if (rank == null || rank in 1..3)
                EloTheme.typography.subtitle1
            else
                EloTheme.typography.overline,
        )

        UserAvatar(
            user,
            modifier = Modifier
                .padding(vertical = 6.dp)
                .size(48.dp),
            hasBadge = true,
        ) {
            // Tells the avatar badge content whether this row is the unranked actor.
            RankingItemAvatarContent(isUnrankedActor)
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 15.dp)
        ) {
            if (isUnrankedActor) {
                Text(
                    text = stringResource(R.string.rankings_actor_not_ranked),
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.caption
                )
            } else {
                UsernameRow(
                    user = user,
                    title = title,
                    isActor = isActor
                )

                lastUpdate?.let { lastUpdate ->
                    val duration = (EloClock.currentTimeMillis() - lastUpdate.time).toDuration(DurationUnit.MILLISECONDS)
                    Text(
                        text = stringResource(
                            R.string.ranking_entry_played_xxx_ago,
                            duration.format(LocalContext.current, TimeResolution.Minutes, TimeResolution.Days, true, true)
                        ),
                        color = EloTheme.colors.neutralDarkColor,
                        style = EloTheme.typography.caption
                    )
                }
            }
        }

        points?.let {
            Text(
                modifier = Modifier.padding(start = 4.dp, end = 12.dp),
                text = stringResource(FoundationR.string.integer_label, it),
                color = EloTheme.colors.contentColor,
                style = when {
                    // Larger totals get smaller text styles so they still fit the row. For
                    // example, 999998 uses body1, 999999 and 9999998 use body2, and 9999999 or
                    // more uses caption.
                    it < 999999 -> EloTheme.typography.body1
                    it < 9999999 -> EloTheme.typography.body2
                    else -> EloTheme.typography.caption
                }
            )
        }
    }
}
