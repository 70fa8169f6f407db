/*
 * Shows the body of a dialog in which the player picks which existing game bookmark to give up for
 * state.favoredGame, or picks an extra unused slot. ReplaceContentDialog keeps the chosen bookmark
 * in remembered state, starting at the first entry of state.bookmarks. It passes that choice down
 * to replaceContent, which emits the game icon, the explanation text, one selectable Bookmark row
 * per entry and an optional extra-slot row. The confirm button below the list turns the current
 * choice into an Unlock or ExchangeWith event for the bloc, and cancel sends Close. The buttons
 * sit inside a BusyIndicator whose flag is whether state.replacing holds a value.
 */
package com.obledex.app.feature.gamestart.ui.replacegamebookmark.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Icon
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.ui.common.ButtonWithCost
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.ui.replacegamebookmark.bloc.ReplaceGameBookmarkBloc
import com.obledex.app.feature.gamestart.ui.replacegamebookmark.bloc.ReplaceGameBookmarkEvent
import com.obledex.app.feature.gamestart.ui.replacegamebookmark.bloc.ReplaceGameBookmarkState
import com.obledex.app.ui.assets.R as AssetsR

/**
 * Must be called inside a Column, because the list takes weight(1F) of the remaining height and
 * the button surface is laid out after it. state.bookmarks must not be empty, since first() throws
 * NoSuchElementException on an empty list.
 */
@Composable
internal fun ColumnScope.ReplaceContentDialog(
    viewModel: ReplaceGameBookmarkBloc,
    state: ReplaceGameBookmarkState.Replace,
    modifier: Modifier = Modifier
) {
    // remember has no keys, so the first pick is kept across recompositions and changes only
    // through the row callbacks below.
    val selectedBookmark = remember { mutableStateOf(state.bookmarks.first()) }
    LazyColumn(
        modifier = modifier
            .padding(top = 12.dp)
            .fillMaxWidth()
            .weight(1F),
        contentPadding = PaddingValues(bottom = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The selection is read here and written back through the lambda, so tapping a row
        // recomposes both the list and the confirm button.
        replaceContent(viewModel, state, selectedBookmark.value) { selectedBookmark.value = it }
    }

    EloSurface(modifier = Modifier.fillMaxWidth(), elevation = 10.dp) {
        // The flag is true whenever state.replacing is non-null.
        BusyIndicator(state.replacing != null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The cost shown comes from the selected bookmark, so it changes as the player
                // switches rows.
                ButtonWithCost(
                    modifier = Modifier
                        .padding(start = 20.dp, top = 6.dp, end = 20.dp)
                        .fillMaxWidth(),
                    cost = selectedBookmark.value.cost,
                    onClick = {
                        viewModel.add(
                            // The extra slot has to be unlocked first unless the player is premium
                            if (selectedBookmark.value === state.unusedBookmark && !state.actor.premium) {
                                // Chosen only when the selected object is the very instance
                                // state.unusedBookmark (identity check) and the actor is not
                                // premium. A premium player who picks the extra slot skips Unlock
                                // and goes straight to ExchangeWith with that slot's index.
                                ReplaceGameBookmarkEvent.Unlock
                            } else {
                                // Sends the bookmark's own index field, not its list position. A
                                // bookmark whose index is 1 sends ExchangeWith(1) wherever it
                                // appears in the list.
                                ReplaceGameBookmarkEvent.ExchangeWith(selectedBookmark.value.index)
                            }
                        )
                    },
                    text = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                painter = painterResource(AssetsR.drawable.icon_favorite_filled),
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = EloTheme.colors.baseColor,
                            )
                            Text(
                                text =
                                    if (selectedBookmark.value.index == state.unusedBookmark?.index) {
                                        // This branch compares by index rather than identity. When
                                        // unusedBookmark is null the right side is null and cannot
                                        // equal a non-null index, so the exchange label is used.
                                        // The label number is one-based, so index 2 is shown as 3.
                                        stringResource(R.string.replace_game_bookmark_set_nth, state.unusedBookmark.index + 1)
                                    } else {
                                        stringResource(
                                            R.string.replace_game_bookmark_exchange,
                                            selectedBookmark.value.gamePackage.name
                                        )
                                    },
                                modifier = Modifier.padding(start = 4.dp),
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                )

                // Cancel sends Close whatever row is selected.
                EloTextButton(
                    onClick = { viewModel.add(ReplaceGameBookmarkEvent.Close) },
                    text = stringResource(R.string.replace_game_bookmark_cancel_swap),
                    color = EloTheme.colors.secondaryColor,
                    modifier = Modifier.padding(top = 6.dp)
                )
            }
        }
    }
}

/**
 * An extension on LazyListScope, so it adds keyed items to the caller's LazyColumn instead of
 * drawing directly. The selection is owned by the caller and reported back through
 * onBookmarkSelected.
 */
private fun LazyListScope.replaceContent(
    viewModel: ReplaceGameBookmarkBloc,
    state: ReplaceGameBookmarkState.Replace,
    selectedBookmark: ReplaceGameBookmarkState.Bookmark,
    onBookmarkSelected: (ReplaceGameBookmarkState.Bookmark) -> Unit
) {
    // True only when gameOfTheWeek is present and its gameId matches favoredGame.id. A null
    // gameOfTheWeek yields null on the left side, which gives false here.
    val isGameOfTheWeek = state.gameOfTheWeek?.gameId == state.favoredGame.id
    item(key = "icon") {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            GameIcon(
                url = state.favoredGame.iconUrl,
                modifier = Modifier.size(90.dp)
            )
        }
    }
    // The first sentence varies with isGameOfTheWeek and a fixed sentence is appended after a
    // space. The smaller caption style is used when the bloc's destination host is Dialog, and
    // body2 otherwise.
    item(key = "subline") {
        Text(
            text = stringResource(
                if (isGameOfTheWeek) R.string.replace_game_bookmark_subline_gow else R.string.replace_game_bookmark_subline,
                state.favoredGame.name
            ) + " " + stringResource(R.string.replace_game_bookmark_subline_2_no_slots_left),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 30.dp, top = 12.dp, end = 30.dp),
            textAlign = TextAlign.Start,
            style = if (viewModel.destination.host != NavigationHost.Dialog) EloTheme.typography.body2 else EloTheme.typography.caption
        )
    }

    // Keys come from list positions through a string template that keeps the literal braces, for
    // example "bookmark{0}" and "bookmark{1}". They stay distinct from "icon", "subline" and
    // "replacing".
    state.bookmarks.forEachIndexed { index, bookmark ->
        item(key = "bookmark{$index}") {
            // Dividers go only between rows; the first row gets top padding instead.
            if (index > 0) EloDivider(thickness = 1.dp)
            // Identity comparison with the remembered instance, matching the check that picks the
            // Unlock event.
            val selected = selectedBookmark === bookmark
            Bookmark(
                bookmark = bookmark,
                isEloPlusBookmark = false,
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (index == 0) Modifier.padding(top = 12.dp) else Modifier),
                selected = selected,
                onClick = { onBookmarkSelected(bookmark) }
            )
        }
    }

    // The extra-slot row is emitted after the regular bookmarks only when the state carries
    // unusedBookmark. isEloPlusBookmark = true switches Bookmark to the placeholder icon and slot
    // texts.
    if (state.unusedBookmark != null) {
        item(key = "replacing") {
            EloDivider(thickness = 1.dp)
            val selected = selectedBookmark === state.unusedBookmark
            Bookmark(
                bookmark = state.unusedBookmark,
                isEloPlusBookmark = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 15.dp),
                selected = selected,
                onClick = { onBookmarkSelected(state.unusedBookmark) }
            )
        }
    }
}

/**
 * Both the whole row and the radio button call onClick, so either tap selects the bookmark.
 * isEloPlusBookmark chooses between the slot presentation and the game presentation for the icon
 * and both text lines.
 */
@Composable
private fun Bookmark(
    bookmark: ReplaceGameBookmarkState.Bookmark,
    isEloPlusBookmark: Boolean,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            RadioButton(
                selected = selected,
                onClick = onClick,
                modifier = Modifier.padding(start = 6.dp),
                colors = RadioButtonDefaults.colors(
                    selectedColor = EloTheme.colors.primaryColor,
                    unselectedColor = EloTheme.colors.neutralDarkColor,
                    disabledColor = EloTheme.colors.neutralDarkColor.copy(alpha = 0.3F)
                )
            )
            if (isEloPlusBookmark) {
                // No url is given here. The favorite icon is drawn inside GameIcon as its content
                // instead of a game image.
                GameIcon(
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .size(40.dp),
                ) {
                    Icon(
                        painter = painterResource(AssetsR.drawable.icon_favorite_filled),
                        contentDescription = null,
                        tint = EloTheme.colors.primaryColor,
                    )
                }
            } else {
                GameIcon(
                    url = bookmark.gamePackage.iconUrl,
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .size(40.dp),
                )
            }
            // weight(1F) lets the texts take the space left after the radio button and icon, so
            // long names are ellipsized rather than pushing the row wider.
            Column(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1F),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = if (isEloPlusBookmark) {
                        // One-based slot number: a bookmark with index 3 is shown as slot 4.
                        stringResource(R.string.replace_game_bookmark_nth_playground, bookmark.index + 1)
                    } else {
                        bookmark.gamePackage.name
                    },
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = EloTheme.typography.subtitle2
                )
                Text(
                    text = if (isEloPlusBookmark) {
                        stringResource(R.string.replace_game_bookmark_usable_by_elo_plus)
                    } else {
                        // playCount is passed twice, once as the count that selects the plural
                        // form and once as the format argument shown in the text.
                        quantityStringResource(
                            R.plurals.replace_game_bookmark_times_played,
                            bookmark.playCount,
                            bookmark.playCount
                        )
                    },
                    color = EloTheme.colors.neutralDarkColor,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = EloTheme.typography.caption
                )
            }
        }
    }
}
