/*
 * Renders the pool-match section of the game profile: a headline, then a horizontally scrolling
 * row of opponent cards built from the loaded state's filtered pool matches, a placeholder when
 * that list is empty, and a one-time long-press hint. Each card shows the opponent's avatar,
 * optional difficulty, username and how long ago the match was created. It also shows a busy
 * overlay while a match with that player is being created, and a corner badge for price or foreign
 * content language. Taps reach onEvent as PlayWith, except that a match in a language the user
 * lacks is first routed through a not-my-language state. The top-level hint flag is shared by
 * every call, so the hint appears at most once per process.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.ui.common.AssetPriceBadge
import com.obledex.app.billing.ui.common.FreeOfCostBadge
import com.obledex.app.compose.ui.BusyOverlay
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.compose.ui.language.LanguageFlag
import com.obledex.app.compose.ui.lazylist.computeItemSize
import com.obledex.app.compose.ui.scoring.OpponentDifficulty
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.ui.common.rememberMatchNotMyLanguage
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileEvent
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileState
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileViewModel

import org.koin.compose.koinInject

import kotlin.math.ceil
import kotlin.math.max
import kotlin.time.DurationUnit
import kotlin.time.toDuration

// The long-press hint is shown only the first time pool matches are displayed
private var ShowLongPressHint = true

@Composable
internal fun PoolMatches(
    state: GameProfileState.Loaded,
    onEvent: (GameProfileEvent) -> Unit,
    poolMatchId: String?,
    modifier: Modifier = Modifier
) {
    // The remember block runs once for this call site. Because && short-circuits, the flag is only
    // cleared when matches exist, so an empty first display does not use up the hint. The also
    // call returns the old value: the first non-empty display gets true and sets the flag false,
    // and every later one gets false.
    val showHint = remember {
        state.poolMatches.isNotEmpty() && ShowLongPressHint.also {
            ShowLongPressHint = false
        }
    }
    BoxWithConstraints {
        // The card width is recomputed only when the available width changes. The 82dp minimum,
        // 15dp spacing and 20dp padding passed here match the LazyRow arrangement and content
        // padding below, so the computed width fits the row.
        val itemSize = remember(maxWidth) {
            computeItemSize(
                maxWidth = maxWidth,
                itemMinWidth = 82.dp,
                itemSpacing = 15.dp,
                10000,
                padding = 20.dp
            )
        }
        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                stringResource(R.string.game_profile_pool_matches_headline),
                color = EloTheme.colors.contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1,
            )
            LazyRow(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 15.dp),
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp, Alignment.CenterHorizontally)
            ) {
                // Each card is keyed by match.id so animateItem can animate insertions, removals
                // and reorders. LazyRow requires keys to be unique, so two matches with the same
                // id would fail at runtime.
                state.filteredPoolMatches.forEach { match ->
                    item(key = match.id) {
                        // A card is marked selected when its matchId equals the poolMatchId
                        // argument. It spins only while the current job is CreatingMatch and that
                        // job's player equals this match.
                        PoolMatchOpponent(
                            state.actor,
                            state.gamePackage,
                            match,
                            Modifier
                                .animateItem()
                                .width(itemSize)
                                .aspectRatio(0.8913044f),
                            selected = match.matchId == poolMatchId,
                            spinning = (state.job as? GameProfileViewModel.Job.CreatingMatch)?.player == match,
                            onClick = {
                                onEvent(GameProfileEvent.PlayWith(match))
                            }
                        )
                    }
                }
                // The placeholder replaces the cards only when the filtered list is empty, and it
                // is passed true so its hint text is shown.
                if (state.filteredPoolMatches.isEmpty()) {
                    item(key = "empty") {
                        PoolMatchesEmptyState(itemSize, true)
                    }
                }
            }

            // showHint was derived from the unfiltered poolMatches, so the hint can appear even
            // when filtering left the row empty.
            if (showHint) {
                Text(
                    stringResource(R.string.game_profile_pool_matches_long_press_hint),
                    modifier = Modifier.padding(top = 6.dp),
                    color = EloTheme.colors.neutralColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.overline,
                )
            }
        }
    }
}

/**
 * Draws three translucent squares of itemSize in the card shape, spaced 15dp apart. When
 * showEmptyHint is true, a 200dp-wide text is centered over them. The squares are square, unlike
 * the cards, which use a 0.8913044 width-to-height ratio.
 */
@Composable
fun PoolMatchesEmptyState(
    itemSize: Dp,
    showEmptyHint: Boolean = false
) {
    Box(
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(15.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top
        ) {
            repeat(3) {
                Spacer(
                    Modifier
                        .size(itemSize)
                        .background(
                            EloTheme.colors.neutralLightColor.copy(0.3f),
                            PoolMatchShape
                        )
                )
            }
        }

        if (showEmptyHint) {
            Text(
                stringResource(R.string.game_profile_pool_matches_empty_hint),
                Modifier.width(200.dp),
                color = EloTheme.colors.neutralColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.overline,
            )
        }
    }
}

/**
 * Shared by the card clip, the selected border and the empty placeholders, so all of them keep the
 * same 12dp corners.
 */
val PoolMatchShape = RoundedCornerShape(12.dp)

/**
 * Draws one opponent card. Tap handling depends on the language check, long press opens a profile,
 * and the price and language badge is drawn outside the clipped card at its top-right corner.
 */
@Composable
private fun PoolMatchOpponent(
    user: User,
    gp: GamePackage,
    match: GameStartPlayer.PoolMatch,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    spinning: Boolean = false,
    onClick: () -> Unit
) {
    val textColor = Color(gp.textColor)
    // Evaluated again when the match or the user changes; a match with no content language never
    // counts as foreign.
    val notMyLanguage = remember(match, user) {
        val ml = match.poolMatch.contentLanguage
        ml != null && !user.languages.contains(ml.code)
    }
    // The callback receives a boolean, and only true forwards to onClick. Setting this state's
    // value is the only way the foreign-language path reaches onClick.
    val notMyLanguageState = rememberMatchNotMyLanguage(
        gp,
        match.poolMatch.contentLanguage?.code
    ) {
        if (it) {
            onClick()
        }
    }
    // Passed to the badge so that no flag is drawn when the match's content language code equals
    // the user's default language.
    val language = user.defaultLanguage

    val navigation = koinInject<EloNavigation>()
    Box(
        modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Only this inner box is clipped, so the offset badge drawn later in the outer box can
        // extend past the rounded card.
        Box(
            Modifier
                .clip(PoolMatchShape)
                .combinedClickable(
                    onLongClick = {
                        if (user.userId == match.poolMatch.creatorId) {
                            // Long-pressing a match the current user created opens their own actor
                            // profile in the overlay host.
                            navigation.navigate(
                                screenName = ScreenName.ActorProfile,
                                host = NavigationHost.Overlay
                            )
                        } else {
                            // Any other creator's card opens that player's user profile, using
                            // match.userId rather than the creator id.
                            navigation.navigate(
                                screenName = ScreenName.UserProfile,
                                args = UserProfileArgs(match.userId)
                            )
                        }
                    },
                    onClick = {
                        if (notMyLanguage) {
                            // For a foreign-language match, a plain tap does not play. It raises
                            // the not-my-language state, and play continues only through that
                            // state's callback.
                            notMyLanguageState.value = true
                        } else {
                            onClick()
                        }
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            // The selection border is chained onto the background modifier only when selected, so
            // unselected cards get no border at all.
            GamePackageBackground(
                gamePackage = gp,
                modifier = Modifier
                    .fillMaxSize()
                    .then(
                        if (selected) Modifier.border(
                            3.dp,
                            EloTheme.colors.primaryColor,
                            PoolMatchShape
                        )
                        else Modifier
                    ),
            )

            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // The avatar takes a fixed fraction of the card width, stays square and sits
                    // 15dp below the top. Its border uses the package background color so it
                    // blends with the card.
                    UserAvatar(
                        match.user,
                        modifier = Modifier
                            .padding(top = 15.dp)
                            .fillMaxWidth(0.5365854f)
                            .aspectRatio(1f),
                        borderWidth = 3.dp,
                        borderColor = Color(gp.backgroundColor)
                    )
                    if (match.difficulty != null)
                        OpponentDifficulty(match.difficulty, Modifier.align(Alignment.BottomCenter))
                }

                // The weighted spacer pushes the username and the age text to the bottom of the
                // card.
                Spacer(Modifier.weight(1f))

                Text(
                    text = match.user.username,
                    modifier = Modifier.padding(horizontal = 4.dp),
                    color = textColor,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = EloTheme.typography.overline,
                )

                val tDiff =
                    (EloClock.currentTimeMillis() - match.poolMatch.creationDate.time).toDuration(DurationUnit.MILLISECONDS)
                // Minutes are rounded up and floored at 1. For 30 seconds, ceil(0.5) gives 1
                // minute. For 59.5 minutes, ceil gives 60, so the hour branch runs and shows
                // max(0, 1) = 1 hour. A creation date in the future gives a negative difference
                // and also clamps to 1 minute.
                val minutesAgo = max(ceil(tDiff.toDouble(DurationUnit.MINUTES)).toInt(), 1)
                // Whole hours rounded down and clamped to at least 1: 90 minutes gives 1.
                val hoursAgo = max(tDiff.toDouble(DurationUnit.HOURS).toInt(), 1)
                // Below 60 minutes the minute count is shown; otherwise the hour count
                // is passed as the quantity.
                Text(
                    if (minutesAgo < 60)
                        quantityStringResource(
                            R.plurals.game_profile_pool_matches_minutes_ago,
                            minutesAgo,
                            minutesAgo,
                        )
                    else
                        quantityStringResource(
                            R.plurals.game_profile_pool_matches_hours_ago,
                            hoursAgo,
                            hoursAgo
                        ),
                    modifier = Modifier
                        .padding(horizontal = 2.dp)
                        .padding(bottom = 6.dp),
                    color = textColor,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = EloTheme.typography.overlineBold,
                )
            }

            // The overlay sits inside the clipped box, so it covers only the card and not the
            // badge.
            BusyOverlay(
                busy = spinning
            )
        }

        // The badge is aligned to the top-right corner and shifted 5dp right and 5dp up, so it
        // overlaps the card edge.
        PoolMatchBadge(
            match,
            language,
            Modifier
                .align(Alignment.TopEnd)
                .offset(5.dp, (-5).dp)
        )
    }
}

@Composable
private fun PoolMatchBadge(
    match: GameStartPlayer.PoolMatch,
    actorLanguage: String?,
    modifier: Modifier = Modifier,
) {
    // The badge column is composed only when the match has a cost or a content language. Otherwise
    // nothing is drawn.
    if (match.cost != null ||
        match.poolMatch.contentLanguage != null
    ) {
        Column(
            modifier,
            horizontalAlignment = Alignment.End
        ) {
            // A free-of-cost badge takes precedence: the price badge is shown only when there is
            // no badge and a price exists.
            if (match.badge != null) {
                FreeOfCostBadge(match.badge)
            } else if (match.price != null) {
                AssetPriceBadge(match.price)
            }
            // The flag appears only when the content language differs from the actor's language. A
            // null actorLanguage therefore shows the flag for any content language.
            if (match.poolMatch.contentLanguage != null &&
                match.poolMatch.contentLanguage?.code != actorLanguage
            ) {
                LanguageFlag(
                    match.poolMatch.contentLanguage,
                    Modifier
                        .size(21.dp)
                        .border(2.dp, EloTheme.colors.baseColor, EloShapes.badge)
                        .padding(1.dp),
                    EloShapes.badge,
                )
            }
        }
    }
}
