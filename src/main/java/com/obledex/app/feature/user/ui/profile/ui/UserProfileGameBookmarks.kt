/*
 * Renders a user's profile section with a horizontal row of game bookmarks followed by a
 * statistics button. UserProfileGameBookmarks builds the row from the loaded state and hands each
 * entry, the shared vacation-dialog state and the navigator to Bookmark. A tap on an enabled icon
 * either raises the vacation dialog or opens the play-with-user screen, depending on the profile
 * user's status. The statistics button sends its request back to the caller through onEvent.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.BookmarkBadge
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.GameOfTheWeekBadge
import com.obledex.app.compose.ui.actor.rememberVacationDialog
import com.obledex.app.compose.ui.lazylist.computeItemSpacing
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.PlayWithUserArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileState
import com.obledex.app.feature.user.ui.profile.model.UserProfileGameBookmarkItem

import org.koin.compose.koinInject

@Composable
internal fun UserProfileGameBookmarks(
    state: UserProfileState.Loaded,
    onEvent: (UserProfileEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // The navigator comes from Koin here and is passed down, so Bookmark items do not look it up
    // themselves.
    val navigation: EloNavigation = koinInject()
    // One dialog state is created for the whole row and shared by every item, so any bookmark tap
    // can raise the same dialog.
    val showDialog = rememberVacationDialog(
        state.user,
        state.user.title,
        stringResource(R.string.user_profile_on_vacation_headline, state.user.username),
        stringResource(R.string.user_profile_on_vacation_subline, state.user.username),
        stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok)
    )

    Column(
        modifier = modifier.padding(vertical = 15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // When gameBookmarks is null the row is skipped entirely and only the statistics button
        // remains.
        state.gameBookmarks?.let { gameBookmarks ->
            BoxWithConstraints {
                // The 75dp item width passed here matches the width each Bookmark is given and its
                // icon size, so the computed spacing fits the real items.
                val spacing = computeItemSpacing(
                    maxWidth = maxWidth - 20.dp,
                    itemWidth = 75.dp,
                    itemMinSpacing = 12.dp,
                    itemCount = gameBookmarks.size
                )
                // The computed spacing is used with centered arrangement, so a short list sits in
                // the middle rather than against the start edge.
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.CenterHorizontally)
                ) {
                    // Every item gets the same state, dialog flag and navigator, and differs only
                    // by its model.
                    items(gameBookmarks) { model ->
                        Bookmark(
                            model,
                            state,
                            showDialog,
                            navigation,
                            Modifier.width(75.dp)
                        )
                    }
                }
            }
        }

        // This button is shown whether or not bookmarks exist, and it emits an event instead of
        // navigating directly.
        EloTextButton(
            onClick = {
                onEvent(UserProfileEvent.ShowStatistics)
            },
            text = stringResource(R.string.user_profile_statistics),
            color = EloTheme.colors.secondaryColor,
            modifier = Modifier.padding(top = 12.dp)
        )
    }
}

@Composable
private fun Bookmark(
    model: UserProfileGameBookmarkItem,
    state: UserProfileState.Loaded,
    showDialog: MutableState<Boolean>,
    navigator: EloNavigation,
    modifier: Modifier = Modifier
) {
    // A Box is used so the badge drawn after the Column overlays the icon's top-right corner.
    Box(modifier) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Disabled entries are both dimmed to 0.3 alpha and made non-clickable, so a faded
            // icon never reacts to a tap.
            GameIcon(
                url = model.gamePackage.iconUrl,
                modifier = Modifier
                    .alpha(if (model.enabled) 1.0f else 0.3f)
                    .size(75.dp)
                    .clickable(enabled = model.enabled) {
                        // Users on vacation get the vacation dialog instead of a game invitation
                        if (state.user.status == UserStatus.Vacation) {
                            // Only the flag is set here; showing the dialog is left to the state
                            // returned by rememberVacationDialog.
                            showDialog.value = true
                        } else {
                            // The invitation target combines the profile user's id with this
                            // bookmark's game package id.
                            navigator.navigate(
                                ScreenName.PlayWithUser,
                                PlayWithUserArgs(state.user.userId, model.gamePackage.id)
                            )
                        }
                    }
            )
            Text(
                text = if (model.totalPlayCount > 0) {
                    stringResource(R.string.user_profile_game_bookmark_total_play_count, model.totalPlayCount)
                } else {
                    model.gamePackage.name
                },
                modifier = Modifier.widthIn(min = 75.dp),
                color = EloTheme.colors.neutralDarkColor,
                style = EloTheme.typography.overline,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // Game of the week takes priority: an item that is both game of the week and a bookmark
        // shows only the game-of-the-week badge.
        if (model.isGameOfTheWeek) {
            GameOfTheWeekBadge(modifier = Modifier.align(Alignment.TopEnd))
        } else if (model.isBookmark) {
            BookmarkBadge(modifier = Modifier.align(Alignment.TopEnd))
        }
    }
}
