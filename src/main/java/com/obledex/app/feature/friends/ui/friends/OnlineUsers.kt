/*
 * Shows the users who are online as a horizontal row under a header that has a settings button.
 * OnlineUsers keeps its own copy of the incoming list. It applies a new list only while the row is
 * scrolled fully to the start, and scrolls back to the start whenever the first user changes.
 * Tapping a user opens that user's profile. The header button opens an action sheet from
 * OnlineUserSettings, whose three choices each send an OnlineUsersOptionChanged event through
 * onEvent and then close the sheet. OnlineUser draws one entry: an avatar with a custom title or a
 * new-player badge, and a username row that always shows the user as online.
 */
package com.obledex.app.feature.friends.ui.friends

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.ActionSheetItem
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.NewOnEloBadge
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UserTitle
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuDefaults
import com.obledex.app.compose.ui.showActionSheet
import com.obledex.app.core.Settings
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.friends.R
import com.obledex.app.feature.friends.domain.UserItem
import com.obledex.app.ui.assets.R as AssetsR
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import org.koin.compose.koinInject

@Composable
internal fun OnlineUsers(
    theOnlineUsers: List<UserItem>,
    onEvent: (FriendsViewModel.Event) -> Unit,
) {
    val lazyListState = rememberLazyListState()
    val navigation = koinInject<EloNavigation>()
    // The returned state opens the sheet when set to true, and the sheet content gets the same
    // state so that its items can close it.
    val settingsActionSheetState = showActionSheet(content = { OnlineUserSettings(it, onEvent) })

    // We update the list to the new received elements only when the scroll offset is 0
    // to avoid changing the list while the user is scrolling
    val onlineUsers = remember { mutableStateOf(theOnlineUsers) }
    // The effect restarts for each new list. snapshotFlow emits the current at-top value first and
    // then only when it changes. For example, if a list arrives while the row sits on item 3,
    // false is emitted and the list is held back. When the user scrolls back to index 0 with
    // offset 0, true is emitted and the held list is applied.
    LaunchedEffect(theOnlineUsers, lazyListState) {
        snapshotFlow { lazyListState.firstVisibleItemIndex == 0 && lazyListState.firstVisibleItemScrollOffset == 0 }
            .onEach { isAtTop -> if (isAtTop) onlineUsers.value = theOnlineUsers }
            .collect()
    }

    // Scroll back to the start whenever the first user on the list changes
    LaunchedEffect(onlineUsers.value.firstOrNull()?.userId) {
        // The key is the first user's id, or null for an empty list, so removing every user also
        // triggers the scroll. The effect also runs once on first composition, when the row is
        // already at item 0.
        lazyListState.animateScrollToItem(0)
    }

    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 15.dp)) {
        Box(modifier = Modifier.fillMaxWidth()) {
            ListHeaderView(headline = stringResource(R.string.friends_online_users_headline))
            EloIconButton(
                EloTheme.colors.baseColor,
                onClick = { settingsActionSheetState.value = true },
                modifier = Modifier.align(Alignment.TopEnd).padding(top = 12.dp, end = 12.dp),
            ) {
                Icon(painter = painterResource(AssetsR.drawable.icon_more), contentDescription = null)
            }
        }

        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = lazyListState,
            contentPadding = PaddingValues(horizontal = 15.dp),
        ) {
            // Each userId must appear at most once, because LazyRow requires unique item keys.
            // Stable keys also let animateItem animate an entry that moves instead of redrawing it
            // in place.
            onlineUsers.value.forEach { userItem ->
                item(key = "online:user{${userItem.userId}}") {
                    // The click is attached inside the item so each lambda captures its own
                    // userItem.
                    val modifier = Modifier.animateItem().clickableNoIndication {
                        navigation.navigate(
                            screenName = ScreenName.UserProfile,
                            args = UserProfileArgs(
                                userId = userItem.userId,
                            ),
                        )
                    }
                    OnlineUser(item = userItem, modifier = modifier)
                }
            }
        }
    }
}

@Composable
private fun OnlineUser(
    item: UserItem,
    modifier: Modifier = Modifier,
) = Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
    with(item.user) {
        // Modifier order sets the sizes: 15dp horizontal padding on each side around a 70dp box
        // gives a 100dp wide slot, and the inner 3dp padding leaves 64dp for the avatar itself.
        UserAvatar(
            user = this,
            modifier = Modifier.padding(horizontal = 15.dp).size(70.dp).padding(3.dp),
            outerContent = {
                val title = item.user.title
                when {
                    // Custom Title
                    title != null -> {
                        UserTitle(
                            title = title,
                            modifier = Modifier.align(Alignment.BottomCenter).offset(y = 2.dp),
                        )
                    }

                    // "New on ELO" badge for rookies and newbies
                    item.user.experienceLevel == UserExperienceLevel.Rookie
                        || item.user.experienceLevel == UserExperienceLevel.Newbie -> {
                        NewOnEloBadge(modifier = Modifier.align(Alignment.BottomCenter))
                    }
                }
            },
        )

        // The 70dp width matches the avatar size so that long names are kept within the avatar's
        // column.
        UsernameRow(
            modifier = Modifier.padding(top = 10.dp).width(70.dp),
            textStyle = EloTheme.typography.overline,
            onlineStatus = Online,
            user = this,
        )
    }
}

@Composable
private fun OnlineUserSettings(
    state: MutableState<Boolean>,
    onEvent: (FriendsViewModel.Event) -> Unit,
) {
    // This non-clickable headline sits above the three choices that follow.
    Text(
        modifier = Modifier.fillMaxWidth().padding(DropdownMenuDefaults.HeadlinePadding),
        text = stringResource(R.string.friends_online_users_settings_headline),
        color = EloTheme.colors.neutralDarkColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.body2,
    )

    // Each choice sends its event first and then sets the shared state to false, so the sheet
    // closes after the view model has been told the new option.
    ActionSheetItem(
        icon = painterResource(AssetsR.drawable.icon_global),
        label = stringResource(R.string.friends_online_users_settings_all_players),
        onClick = {
            onEvent(FriendsViewModel.Event.OnlineUsersOptionChanged(option = Settings.OnlineUsersOption.AllPlayers))
            state.value = false
        },
    )

    ActionSheetItem(
        icon = painterResource(AssetsR.drawable.icon_group),
        label = stringResource(R.string.friends_online_users_settings_friends_only),
        onClick = {
            onEvent(FriendsViewModel.Event.OnlineUsersOptionChanged(option = Settings.OnlineUsersOption.FriendsOnly))
            state.value = false
        },
    )

    ActionSheetItem(
        icon = painterResource(AssetsR.drawable.icon_close),
        label = stringResource(R.string.friends_online_users_settings_none),
        onClick = {
            onEvent(FriendsViewModel.Event.OnlineUsersOptionChanged(option = Settings.OnlineUsersOption.None))
            state.value = false
        },
    )
}

/**
 * This single shared status is passed to every UsernameRow, so each entry shows as online whatever
 * status its user object carries.
 */
private val Online = OnlineStatus.Online(0L)
