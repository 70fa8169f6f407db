/*
 * Renders the rankings screen: Rankings reads RankingsViewModel state and branches on Loaded,
 * Empty or Loading, with the game package stripe drawn above whichever branch runs. In the loaded
 * case it stacks a header, a lazy list and, when the actor has no rank, a pinned row for that
 * actor. The lazy list wraps the state's mixed list of segment banners, ranking rows and load-more
 * rows in optional up and down load-more rows. User actions go back to the view model through its
 * handleEvent, either as LoadMore or as ItemClicked. There are two RankingItem overloads: the
 * first turns a list RankingItem into arguments for the general row, and the pinned actor row
 * calls the general row directly.
 */
package com.obledex.app.ui.rankings.view

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextAlign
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
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.utils.format
import com.obledex.app.core.android.utils.TimeResolution
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserTitle
import com.obledex.app.feature.legacy.R
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.indexOfFirstOrNull
import com.obledex.app.ui.rankings.bloc.RankingsEvent
import com.obledex.app.ui.rankings.bloc.RankingsState
import com.obledex.app.ui.rankings.bloc.RankingsViewModel
import com.obledex.app.ui.rankings.model.LoadMoreItem
import com.obledex.app.ui.rankings.model.RankingItem
import com.obledex.app.ui.rankings.model.RankingSegment
import com.obledex.app.ui.rankings.model.RankingSegmentItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds

@Composable
fun Rankings() {
    val viewModel = viewModel<RankingsViewModel>()
    // collectAsState makes this composable recompose whenever the view model emits a new state,
    // and value is the snapshot for the current pass.
    val state = viewModel.state.collectAsState().value
    // This single handler reference is passed to every row, so all clicks end up in the same view
    // model method.
    val onEvent = viewModel::handleEvent

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // The stripe sits before the when, so it shows in every state, including Loading and the
        // branch that draws nothing.
        GamePackageStripe(
            state.gamePackage,
            modifier = Modifier
                .fillMaxWidth()
                .height(68.dp)
        )

        // Any state type not listed here falls through to else and shows only the stripe.
        when (state) {
            is RankingsState.Loaded -> {
                Header(
                    gp = state.gamePackage,
                    week = state.gameOfTheWeek
                )

                // loadMore is looked up by direction; a missing key means that edge gets no
                // load-more row.
                val loadMoreUp = state.loadMore[LoadMoreItem.Direction.Up]
                val loadMoreDown = state.loadMore[LoadMoreItem.Direction.Down]

                // Start at the user's entry, shifted by one when a load-more row sits above the list.
                val actorIndex = remember {
                    // The remember has no keys, so this index is worked out once when the branch
                    // enters composition, and later pages don't move it. For example, if the user
                    // is at rankings index 4 and an up row exists, the index is 5; if the user is
                    // not found, it is 0.
                    state.rankings.indexOfFirstOrNull { (it as? RankingItem)?.user?.userId == state.userId }
                        ?.let { if (loadMoreUp != null) it + 1 else it } ?: 0
                }
                // rememberLazyListState only uses the initial index when the state is first
                // created, so this sets the starting scroll position and nothing more.
                val listState = rememberLazyListState(actorIndex)

                // weight(1f) lets the list take the height left after the stripe and header, which
                // keeps the pinned actor row visible below it.
                LazyColumn(
                    state = listState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentPadding = PaddingValues(bottom = 20.dp)
                ) {
                    loadMoreUp?.let {
                        item(
                            key = loadMoreUp.direction::class.simpleName,
                            contentType = "load-more"
                        ) {
                            LoadMore(it, onEvent = onEvent)
                        }
                    }

                    // Each kind of entry gets its own contentType, so the list reuses composition
                    // only between rows of the same kind.
                    state.rankings.forEach {
                        when (it) {
                            is RankingSegmentItem -> item(
                                key = it.segment::class.simpleName,
                                contentType = "segment"
                            ) {
                                RankingSegmentItem(it)
                            }

                            is RankingItem -> item(
                                key = "${it.user.userId}:${it.rank}",
                                contentType = "ranking"

                            ) {
                                RankingItem(
                                    actorUserId = state.actorUserId,
                                    item = it,
                                    modifier = Modifier,
                                    onEvent = onEvent
                                )
                            }

                            is LoadMoreItem -> {
                                // Load-more rows inside the list have no key or content type, so
                                // the list tracks them by position.
                                item {
                                    LoadMore(it, onEvent = onEvent)
                                }
                            }
                        }
                    }

                    loadMoreDown?.let {
                        item(
                            key = loadMoreDown.direction::class.simpleName,
                            contentType = "load-more"
                        ) {
                            LoadMore(it, onEvent = onEvent)
                        }
                    }
                }

                // When actorNotRanked is set, the actor gets an elevated row outside the list. It
                // shows actorScoringPoints and passes no rank, so the general row shows "?" and
                // the "!" badge.
                if (state.actorNotRanked != null) {
                    EloSurface(
                        modifier = Modifier
                            .fillMaxWidth(),
                        color = EloTheme.colors.baseColor,
                        elevation = 10.dp
                    ) {
                        RankingItem(
                            actorUserId = state.actorUserId,
                            user = state.actorNotRanked,
                            points = state.actorScoringPoints
                        )
                    }
                }
            }

            is RankingsState.Empty -> {
                // A null week leaves out the game-of-the-week line, because the empty state has no
                // week to show.
                Header(gp = state.gamePackage, week = null)

                EmptyStateView(
                    headline = if (state.groupKey == null) {
                        stringResource(R.string.rankings_empty_state_headline, state.gamePackage.name)
                    } else {
                        stringResource(R.string.rankings_empty_state_headline_group)
                    },
                    subline = stringResource(
                        if (state.groupKey == null) {
                            R.string.rankings_empty_state_subline
                        } else {
                            R.string.rankings_empty_state_subline_group
                        }
                    ),
                    uri = EloEmptyStateUris.games
                )
            }

            is RankingsState.Loading -> Loading()

            else -> {}
        }
    }
}

/**
 * Builds the list header. The headline contains the package name. The subline is the ranking-type
 * text, followed, when a game of the week exists, by a blank line and its end date as a weekday
 * name in overline style.
 */
@Composable
private fun Header(
    gp: GamePackage,
    week: GameOfTheWeek?
) {
    val context = LocalContext.current
    // The pattern "EEEE" gives the full weekday name in the device's default locale. A new
    // formatter is created on every recomposition.
    val dateFormat = SimpleDateFormat("EEEE", Locale.getDefault())

    ListHeaderView(
        headline = buildAnnotatedString {
            append(context.getString(R.string.rankings_headline, gp.name))
        },
        subline = buildAnnotatedString {
            // A package with no ranking type starts the subline empty, so only the week text can
            // follow.
            append(gp.ranking?.asSubline(context) ?: "")

            if (week != null) {
                withStyle(style = EloTheme.typography.overline.toSpanStyle()) {
                    append("\n\n")
                    append(
                        context.getString(
                            R.string.rankings_game_of_the_week_subline,
                            week.endDate.format(dateFormat)
                        )
                    )
                }
            }
        }
    )
}

/**
 * Maps each ranking type to its explanatory subline. Any type not listed falls back to the Elo
 * wording.
 */
private fun RankingType.asSubline(context: Context): String {
    return when (this) {
        RankingType.Elo -> context.getString(R.string.rankings_subline_elo)
        RankingType.HighscoreMin -> context.getString(R.string.rankings_subline_highscore_min)
        RankingType.HighscoreMax -> context.getString(R.string.rankings_subline_highscore_max)
        RankingType.Sum -> context.getString(R.string.rankings_subline_sum)
        RankingType.Match -> context.getString(R.string.rankings_subline_match)
        RankingType.Tournament -> context.getString(R.string.rankings_subline_tournament)
        else -> context.getString(R.string.rankings_subline_elo)
    }
}

/**
 * Draws a segment banner: a cropped image 42dp tall with the segment name and its point range
 * centred on top, both tinted with the colour chosen for the segment.
 */
@Composable
private fun RankingSegmentItem(
    item: RankingSegmentItem,
    modifier: Modifier = Modifier
) {
    // The image and text colour are chosen together per segment, and any other segment gets the
    // first banner and default colour. The colour is an ARGB Long literal read by Color(Long).
    val (asset, color) = when (item.segment) {
        RankingSegment.Connoisseur -> AssetsR.drawable.highscores_2 to 0xFF14484D
        RankingSegment.Expert -> AssetsR.drawable.highscores_3 to 0xFF254A14
        RankingSegment.Legend -> AssetsR.drawable.highscores_5 to 0xFF5F3509
        RankingSegment.Veteran -> AssetsR.drawable.highscores_4 to 0xFFFCB9FF
        else -> AssetsR.drawable.highscores_1 to 0xFF363232
    }

    Box(
        modifier = modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(asset),
            contentDescription = null,
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth()
                .height(42.dp)
                .clip(RoundedCornerShape(6.dp)),
            contentScale = ContentScale.Crop
        )

        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(
                    id = when (item.segment) {
                        RankingSegment.Connoisseur -> R.string.ranking_segment_connoiseur
                        RankingSegment.Expert -> R.string.ranking_segment_expert
                        RankingSegment.Legend -> R.string.ranking_segment_legend
                        RankingSegment.Veteran -> R.string.ranking_segment_veteran
                        else -> R.string.ranking_segment_player
                    }
                ),
                color = Color(color),
                style = EloTheme.typography.button
            )
            // A null upper bound means an open-ended top segment, shown as the lower bound
            // followed by "+"; otherwise both bounds are shown joined by " - ".
            Text(
                text = if (item.to == null) {
                    stringResource(id = FoundationR.string.integer_label, item.from) + "+"
                } else {
                    stringResource(id = FoundationR.string.integer_label, item.from) +
                            " - " +
                            stringResource(id = FoundationR.string.integer_label, item.to)
                },
                color = Color(color),
                style = EloTheme.typography.overlineBold
            )
        }
    }
}

/**
 * Draws a centred text button for one load-more row. While the item is busy the button shows its
 * busy look and clicks send nothing, so one request is never sent twice.
 */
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
        contentAlignment = Alignment.Center
    ) {
        EloTextButton(
            onClick = {
                if (!item.isBusy) {
                    onEvent(RankingsEvent.LoadMore(item))
                }
            },
            text = stringResource(R.string.rankings_load_more),
            color = EloTheme.colors.secondaryColor,
            busy = item.isBusy
        )
    }
}

/**
 * Adapts a list entry to the general row. It copies rank, points, the user's title and last
 * update, and turns a click into ItemClicked for this item, ignoring the expanded flag.
 */
@Composable
private fun RankingItem(
    actorUserId: String,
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
    onClick = {
        onEvent(RankingsEvent.ItemClicked(item))
    }
)

/**
 * General row shared by list entries and the pinned actor row. The row is marked selected when it
 * belongs to the actor, and every optional argument can be left null to hide its part of the row.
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
    onClick: ((isExpanded: Boolean) -> Unit)? = null
) {
    val isActor = user.userId == actorUserId
    // This is true only for the actor's own row with no rank, as in the pinned row, and it
    // switches on the "!" badge and the not-ranked caption.
    val isActorNotRanked = isActor && rank == null

    ExpandableRowItem(
        modifier = modifier.fillMaxWidth(),
        selected = isActor,
        onClick = onClick ?: {}
    ) { _ ->
        Text(
            text = rank?.let { stringResource(id = FoundationR.string.integer_label, it) } ?: "?",
            modifier = Modifier
                .width(46.dp)
                .padding(end = 15.dp),
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.End,
            style = if (rank == null || rank in 1..3) {
                // Ranks 1 to 3, and a missing rank shown as "?", use the larger subtitle style;
                // all other ranks use overline.
                EloTheme.typography.subtitle1
            } else {
                EloTheme.typography.overline
            }
        )

        UserAvatar(
            user = user,
            modifier = Modifier
                .padding(vertical = 6.dp)
                .size(48.dp),
            true
        ) {
            // The "!" badge is drawn inside the avatar's content slot, at its top-end corner.
            if (isActorNotRanked) {
                Text(
                    text = "!",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(20.dp)
                        .background(
                            color = EloTheme.colors.secondaryLightColor,
                            shape = CircleShape
                        ),
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.subtitle1
                )
            }
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // For the unranked actor, a single caption replaces both the username row and the
            // last-played line.
            if (isActorNotRanked) {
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

                if (lastUpdate != null) {
                    // The elapsed time is the clock's current millis minus lastUpdate. For
                    // example, a game played 90 minutes ago gives a duration of 5,400,000 ms,
                    // which is then formatted with a resolution between minutes and days.
                    Text(
                        text = stringResource(
                            R.string.ranking_entry_played_xxx_ago,
                            (EloClock.currentTimeMillis() - lastUpdate.time).milliseconds.format(
                                context = LocalContext.current,
                                minResolution = TimeResolution.Minutes,
                                maxResolution = TimeResolution.Days
                            )
                        ),
                        color = EloTheme.colors.neutralDarkColor,
                        style = EloTheme.typography.caption
                    )
                }
            }
        }

        // Null points, such as a pinned row without scoring points, leave out the points column
        // entirely.
        points?.let { p ->
            Text(
                text = stringResource(id = FoundationR.string.integer_label, p),
                modifier = Modifier.padding(
                    start = 4.dp,
                    end = 12.dp
                ),
                color = EloTheme.colors.contentColor,
                style = when {
                    // The text style shrinks as the number grows. For example, 500,000 uses body1,
                    // 1,500,000 uses body2, and 9,999,999 or more uses caption.
                    p < 999999 -> EloTheme.typography.body1
                    p < 9999999 -> EloTheme.typography.body2
                    else -> EloTheme.typography.caption
                }
            )
        }
    }
}
