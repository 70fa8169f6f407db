/*
 * Renders a screen where the user picks exactly `maxBookmarkCount` of the loaded game bookmarks to
 * keep, or opens a subscription offer instead. `RetainGameBookmarks` resolves its view model,
 * collects its state, and shows either a loading placeholder or the loaded layout. In the loaded
 * layout, the selection lives only in the UI, in a snapshot map from bookmark id to a selected
 * flag. `GameBookmark` tiles toggle entries in that map. `Buttons` counts the selected entries,
 * `RetainedGamesText` explains how far the count is from the maximum, and the retain button sends
 * the chosen ids back as an event.
 */
package com.obledex.app.feature.user.actor.retainbookmarks.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTypography
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.actor.retainbookmarks.viewmodel.RetainGameBookmarksViewModel
import org.koin.core.context.GlobalContext

@Composable
internal fun RetainGameBookmarks() {
    // The empty array is spread into `getViewModel` below, so no extra arguments reach the view
    // model lookup.
    val parameters = arrayOf<Any?>()
    // Navigation is fetched from the Koin root scope, so it is available even when no view model
    // is provided through the composition.
    val mainViewModel = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Resolve the view model from the composition, falling back to the current navigation entry
    val viewModel =
        remember(parameters) {
            // `requireNotNull` throws `IllegalArgumentException` with the current screen's name
            // when neither the composition nor the navigation entry supplies a view model.
            val currentViewModel =
                requireNotNull(
                    localViewModel
                        ?: mainViewModel.navigatorController.state.value.currentScreen?.viewModel,
                ) { "no view model associated with screen ${mainViewModel.navigatorController.state.value.currentScreen?.name}" }
            // A screen view model may be the target itself or a `NavigationViewModel` that hosts
            // it. Anything else fails the cast with `ClassCastException`.
            val innerViewModel =
                if (RetainGameBookmarksViewModel::class.isInstance(currentViewModel)) {
                    currentViewModel
                } else {
                    (currentViewModel as NavigationViewModel).getViewModel(RetainGameBookmarksViewModel::class, *parameters)
                }

            innerViewModel as RetainGameBookmarksViewModel
        }
    // `currentState` seeds the first frame, so the first composition never waits for the flow to
    // emit.
    val state by viewModel.collectAsState(viewModel.currentState)
    // The bound reference to `add` is remembered per view model, so children receive a stable
    // callback across recompositions.
    val onEvent = remember(viewModel) { viewModel::add }
    // Binding the state to `newState` lets the `is Loaded` branch smart-cast it and read
    // `bookmarks`, `busy` and `actorUser`.
    when (val newState = state) {
        RetainGameBookmarksViewModel.State.Loading -> {
            // The fixed 250dp height keeps the placeholder from collapsing while the state loads.
            Loading(modifier = Modifier.height(250.dp))
        }
        is RetainGameBookmarksViewModel.State.Loaded -> {
            val colors = EloTheme.colors
            val typography = EloTheme.typography
            // The map is built once, from the first `Loaded` state, with every bookmark selected.
            // It survives recompositions such as `busy` changes. Ids missing from it read as
            // unselected through the `?: false` defaults.
            val selectedBookmarks =
                remember {
                    val selectedBookmarks = mutableStateMapOf<String, Boolean>()
                    newState.bookmarks.forEach {
                        selectedBookmarks[it.id] = true
                    }
                    selectedBookmarks
                }

            Column(
                modifier = Modifier.statusBarsPadding(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 30.dp, top = 30.dp, end = 30.dp),
                    text = stringResource(R.string.retain_game_bookmarks_header),
                    style = typography.h5,
                    color = colors.contentColor,
                    textAlign = TextAlign.Center,
                )
                Text(
                    modifier =
                        Modifier
                            .padding(start = 40.dp, top = 20.dp, end = 40.dp)
                            .fillMaxWidth(),
                    text = stringResource(R.string.retain_game_bookmarks_message),
                    style = typography.body2,
                    color = colors.neutralDarkColor,
                    textAlign = TextAlign.Center,
                )
                // This spacer and the one after the `FlowRow` split the leftover column height
                // equally, which centres the icons vertically between the texts and the button
                // bar.
                Spacer(Modifier.weight(1f))
                FlowRow(
                    modifier = Modifier.padding(start = 50.dp, end = 50.dp),
                    horizontalArrangement = Arrangement.spacedBy(30.dp, Alignment.CenterHorizontally),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // A tap toggles only this bookmark's entry. An entry missing from the map
                    // counts as false, so the first tap sets it to true, and writing to the
                    // snapshot map recomposes the counts below.
                    newState.bookmarks.forEach { bookmark ->
                        val selected = selectedBookmarks[bookmark.id] ?: false
                        GameBookmark(
                            iconUrl = bookmark.iconUrl,
                            name = bookmark.name,
                            selected = selected == true,
                            onClick = {
                                selectedBookmarks[bookmark.id] = !(selectedBookmarks[bookmark.id] ?: false)
                            },
                        )
                    }
                }
                Spacer(Modifier.weight(1f))
                EloSurface(modifier = Modifier.fillMaxWidth(), elevation = 10.dp) {
                    // While the state is busy, `isBusy` disables both buttons, so no second event
                    // can be sent before the first one is handled.
                    BusyIndicator(newState.busy) { isBusy ->
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Buttons(
                                selectedBookmarks,
                                newState.actorUser.maxBookmarkCount,
                                newState.bookmarks,
                                typography,
                                colors,
                                !isBusy,
                                onEvent,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Buttons(
    selectedBookmarks: SnapshotStateMap<String, Boolean>,
    maxBookmarkCount: Int,
    bookmarks: List<GamePackage>,
    typography: EloTypography,
    colors: EloColors,
    enabled: Boolean = true,
    onEvent: (RetainGameBookmarksViewModel.Event) -> Unit,
) {
    // For example, a map of `{a=true, b=false, c=true}` gives a count of 2, because entries set to
    // false are ignored.
    val bookmarkCountSelected = selectedBookmarks.values.count { it }
    // Only an exact match enables retaining. Both too few and too many selections keep the button
    // disabled and colour the hint as a warning.
    val bookmarkCountSelectedEqualsMax = bookmarkCountSelected == maxBookmarkCount
    RetainedGamesText(
        bookmarkCountSelected,
        maxBookmarkCount,
        bookmarks,
        selectedBookmarks,
        typography,
        bookmarkCountSelectedEqualsMax,
        colors,
        Modifier.padding(top = 6.dp),
    )
    // On click, the ids whose value is true are collected and sent as one `Retain` event.
    // Unselected ids are left out.
    EloButton(
        text = stringResource(R.string.retain_game_bookmarks_button),
        onClick = {
            val selectedBookmarkIds = selectedBookmarks.filterValues { it }.map { it.key }
            onEvent(RetainGameBookmarksViewModel.Event.Retain(selectedBookmarkIds))
        },
        modifier = Modifier.padding(start = 45.dp, top = 4.dp, end = 45.dp).fillMaxWidth(),
        enabled = enabled && bookmarkCountSelectedEqualsMax,
    )
    // The subscription button ignores the selection count and is disabled only while busy.
    EloTextButton(
        text = stringResource(R.string.retain_game_bookmarks_elo_plus_button),
        color = colors.secondaryColor,
        modifier = Modifier.padding(start = 45.dp, top = 12.dp, end = 45.dp, bottom = 6.dp),
        onClick = { onEvent(RetainGameBookmarksViewModel.Event.GotoSubscription) },
        enabled = enabled,
    )
}

@Composable
private fun GameBookmark(
    iconUrl: String,
    name: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The fixed 66dp width matches the icon, so long names are cut to the tile width by the
    // ellipsis below.
    Column(modifier = modifier.width(66.dp), horizontalAlignment = Alignment.Start) {
        Box(contentAlignment = Alignment.TopStart) {
            // The icon itself is the tap target, and it shows no ripple. Unselected icons drop to
            // 30% opacity, which is the only selection cue drawn here.
            GameIcon(
                iconUrl,
                modifier =
                    Modifier
                        .size(66.dp)
                        .clickableNoIndication(onClick = onClick)
                        .alpha(if (selected) 1f else 0.3f),
                shape = RoundedCornerShape(12.dp),
            )
            Crossfade(
                modifier = Modifier.align(Alignment.BottomCenter).padding(top = 56.dp),
                targetState = selected,
            ) {
            }
        }
        // Names stay on one line and end in an ellipsis when they are wider than the tile.
        Text(
            modifier = Modifier.padding(top = 2.dp).fillMaxWidth(),
            text = name,
            style = EloTheme.typography.caption,
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
private fun RetainedGamesText(
    bookmarkCountSelected: Int,
    maxBookmarkCount: Int,
    bookmarks: List<GamePackage>,
    selectedBookmarks: SnapshotStateMap<String, Boolean>,
    typography: EloTypography,
    bookmarkCountSelectedEqualsMax: Boolean,
    colors: EloColors,
    modifier: Modifier = Modifier,
) {
    val retainedGamesText =
        when {
            // With a maximum of 3 and 1 selected, the difference of 2 picks the plural form and
            // also fills the placeholder, asking the user to select 2 more.
            bookmarkCountSelected < maxBookmarkCount -> {
                quantityStringResource(
                    R.plurals.retain_game_bookmarks_select_more_games,
                    maxBookmarkCount - bookmarkCountSelected,
                    maxBookmarkCount - bookmarkCountSelected,
                )
            }
            // With 5 selected and a maximum of 3, the excess of 2 is both the plural quantity and
            // the number the user is asked to deselect.
            bookmarkCountSelected > maxBookmarkCount -> {
                quantityStringResource(
                    R.plurals.retain_game_bookmarks_deselect_games,
                    bookmarkCountSelected - maxBookmarkCount,
                    bookmarkCountSelected - maxBookmarkCount,
                )
            }
            else -> {
                // This branch runs only when the selected count equals the maximum. The bookmarks
                // being dropped are those not marked true, listed in the order of `bookmarks`.
                val droppedBookmarks = bookmarks.filter { selectedBookmarks[it.id] != true }
                // The names are split so the plural string can join the last one separately. For
                // example, dropping A, B and C yields "A, B" (the default `joinToString`
                // separator) and "C". With a single dropped bookmark, both arguments are that one
                // name.
                val droppedBookmarksTextBeforeNote =
                    if (droppedBookmarks.size == 1) {
                        droppedBookmarks.first().name
                    } else {
                        droppedBookmarks.subList(0, droppedBookmarks.size - 1).joinToString(transform = {
                                it.name
                            })
                    }
                // The number of dropped bookmarks picks the plural form. The joined leading names
                // and the final name fill its two placeholders.
                quantityStringResource(
                    R.plurals.retain_game_bookmarks_without_games,
                    droppedBookmarks.size,
                    droppedBookmarksTextBeforeNote,
                    droppedBookmarks.last().name,
                )
            }
        }
    // The hint is neutral when the count is exact and uses the warning colour whenever the user
    // still has to add or remove selections.
    Text(
        modifier = modifier.fillMaxWidth().padding(horizontal = 30.dp),
        text = retainedGamesText,
        style = typography.caption,
        color = if (bookmarkCountSelectedEqualsMax) colors.neutralDarkColor else colors.warningColor2,
        textAlign = TextAlign.Center,
    )
}
