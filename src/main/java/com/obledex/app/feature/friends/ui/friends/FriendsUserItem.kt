/*
 * Renders one row of the friends list as a swipeable card. Swiping reveals a delete button. The
 * card shows the avatar, the name and status details, and an action button that depends on the
 * relationship. Deleting an existing friend first opens a confirmation dialog, which is driven by
 * a local state holder; any other relationship is removed at once. All user intents go out through
 * onEvent as FriendsViewModel events, and navigation uses an EloNavigation instance injected by
 * Koin. Online status comes from the LocalOnlineStatus map, looked up by userId, and the busy flag
 * crossfades the action button into a loading indicator.
 */
package com.obledex.app.feature.friends.ui.friends

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.NotificationBadge
import com.obledex.app.compose.ui.SwipeToReveal
import com.obledex.app.compose.ui.UserInformation
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.friends.R
import com.obledex.app.feature.friends.domain.UserItem
import com.obledex.app.ui.assets.R.drawable as Drawable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * Swipeable friends-list row. The caller's coroutineScope is needed because resetting the swipe
 * state is a suspend call, and it has to be launched from the button's click handler.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FriendsUserItem(
    actor: User,
    userItem: UserItem,
    coroutineScope: CoroutineScope,
    modifier: Modifier = Modifier,
    busy: Boolean = false,
    smallAvatar: Boolean = false,
    onEvent: (FriendsViewModel.Event) -> Unit
) {
    // The content lambda below reads this state's offset as well as SwipeToReveal, so both parts
    // see the same swipe position.
    val dismissState = rememberDismissState()
    // A non-null value means the confirmation dialog is shown for that item. The dialog's dismiss
    // callback sets it back to null, which removes the dialog on the next recomposition.
    val deleteItem = remember { mutableStateOf<UserItem?>(null) }

    // The dialog's confirm and cancel paths both end in onDismissRequest, so the dialog never
    // stays open after a choice.
    deleteItem.value?.let {item ->
        DeleteConfirmationDialog(
            item = item,
            onEvent = onEvent,
            onDismissRequest = { deleteItem.value = null }
        )
    }

    // While the card sits at rest (offset 0f), the content gets no background. Once it is swiped,
    // it is painted with baseColor so it covers the revealed delete area behind it.
    SwipeToReveal(
        state = dismissState,
        offset = 140.dp,
        modifier = modifier,
        revealedContent = {
            Box(
                modifier = Modifier
                    .background(EloTheme.colors.warningColor2)
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Only a Relationship.Friend is routed through the confirmation dialog. Pending,
                // inverse or denied requests are removed right away. In both cases the swipe is
                // reset so the card slides back.
                IconButton(
                    onClick = {
                        if (userItem.relationship is Relationship.Friend) {
                            // Storing the item, rather than a flag, keeps the dialog tied to the
                            // exact entry the user swiped, including its username for the message.
                            deleteItem.value = userItem
                        } else {
                            onEvent(FriendsViewModel.Event.Remove(userItem))
                        }
                        coroutineScope.launch { dismissState.reset() }
                    },
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 15.dp),
                    content = {
                        Icon(
                            imageVector = Icons.Filled.Delete,
                            contentDescription = null
                        )
                    },
                )
            }
        },
        content = {
            val modifierPlayerCard = Modifier
                .fillMaxWidth()
                .then(
                    if (dismissState.offset.value == 0f) Modifier
                    else Modifier.background(EloTheme.colors.baseColor)
                )
            FriendsUserItemContent(
                actor = actor,
                userItem = userItem,
                modifier = modifierPlayerCard,
                busy = busy,
                smallAvatar = smallAvatar,
                onEvent = onEvent
            )
        }
    )
}

/**
 * Confirmation dialog for removing a friend. It is expression-bodied, so its result is whatever
 * EloDialog returns.
 */
@Composable
private fun DeleteConfirmationDialog(
    item: UserItem,
    onEvent: (FriendsViewModel.Event) -> Unit,
    onDismissRequest: () -> Unit
) = EloDialog(
    onDismissRequest = onDismissRequest
) {
    val title = stringResource(R.string.friends_delete_confirmation_friendship_title)
    // The item's username is inserted into the message as a format argument.
    val message = stringResource(R.string.friends_delete_confirmation_friendship_message, item.username)
    val cancelLabel = stringResource(com.obledex.app.ui.foundation.R.string.button_label_cancel)
    val confirmLabel = stringResource(com.obledex.app.ui.foundation.R.string.button_label_yes)
    val accentColor = EloTheme.colors.warningColor2
    // The callback is remembered against its three inputs, so a new lambda is built only when one
    // of them changes. On confirm it sends Remove and then dismisses; on cancel it only dismisses.
    val onResult = remember(onEvent, item, onDismissRequest) {
        { confirm: Boolean ->
            if (confirm) {
                onEvent(FriendsViewModel.Event.Remove(item))
            }
            onDismissRequest()
        }
    }
    com.obledex.app.compose.ui.dialog.DialogContent(
        title = title,
        message = message,
        negativeButton = cancelLabel,
        positiveButton = confirmLabel,
        positiveButtonColor = accentColor,
        onClick = onResult
    )
}

/**
 * Lays out the card body: avatar, then text info taking the remaining width, then the action slot.
 * FriendsUserItem never passes withNickname, so in this file it stays false.
 */
@Composable
private fun FriendsUserItemContent(
    actor: User,
    userItem: UserItem,
    modifier: Modifier = Modifier,
    busy: Boolean = false,
    withNickname: Boolean = false,
    smallAvatar: Boolean = false,
    onEvent: (FriendsViewModel.Event) -> Unit
) {
    val colors = EloTheme.colors
    val navigation: EloNavigation = koinInject()
    // The click is placed before the padding, so the padded edge is tappable too. Tapping anywhere
    // on the row outside the avatar opens UserProfileChat for this user.
    val modifiedModifierPlayerCard = modifier
        .clickable {
            navigation.navigate(ScreenName.UserProfileChat, userItem.userId)
        }
        .padding(horizontal = 15.dp)
    Row(
        modifier = modifiedModifierPlayerCard,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar has its own click handler that opens UserProfile instead of the chat profile.
        UserItemAvatar(userItem,navigation,colors, smallAvatar)
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 15.dp, end = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The lookup yields null when the map has no entry for this userId; the null is passed
            // on unchanged to both child composables.
            val onlineStatus = LocalOnlineStatus.current
            val status = onlineStatus.value[userItem.userId]
            UsernameRow(
                user = userItem.user,
                title = userItem.user.title,
                onlineStatus = status,
                withNickname = withNickname,
            )
            UserInformation(
                user = userItem.user,
                relationship = userItem.relationship,
                chat = userItem.chat,
                lastGame = userItem.lastGame,
                onlineStatus =  status,
                actorUserId = actor.userId
            )
        }
        // While busy, the action stays composed but fully transparent and disabled. This keeps the
        // Box at the button's size, so the loading indicator takes the same slot without the row
        // shifting.
        Crossfade(
            targetState = busy,
            label = "Crossfade"
        ) { busy ->
            Box(modifier = Modifier, contentAlignment = Alignment.Center) {
                Action(
                    userItem = userItem,
                    colors = colors,
                    onEvent = onEvent,
                    navigation = navigation,
                    modifier = Modifier.alpha(if (busy) 0f else 1f),
                    enabled = !busy
                )
                if (busy) LoadingIndicator()
            }
        }
    }
}

/**
 * Picks the trailing button from the relationship. DeniedFriendRequest shows nothing,
 * InverseFriendRequest offers accept, Friend offers chat or play, and every other relationship
 * falls to the last branch.
 */
@Composable
private fun Action(
    userItem: UserItem,
    colors: EloColors,
    onEvent: (FriendsViewModel.Event) -> Unit,
    navigation: EloNavigation,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    when (userItem.relationship) {
        is Relationship.DeniedFriendRequest -> {}
        is Relationship.InverseFriendRequest -> {
            // A gradient background marks accepting an incoming request as the primary action.
            val brush = Brush.horizontalGradient(listOf(colors.primaryColor, colors.secondaryColor))
            val onClick = remember(onEvent, userItem) {
                { onEvent(FriendsViewModel.Event.AcceptFriendRequest(userItem)) }
            }
            EloIconButton(
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                background = brush
            ) {
                Icon(
                    painter = painterResource(Drawable.icon_check),
                    modifier = Modifier.size(18.dp),
                    contentDescription = null,
                    tint = colors.baseColor
                )
            }
        }
        is Relationship.Friend -> {
            // A missing chat counts as having no unread messages.
            val hasUnreadMessages = userItem.chat?.hasUnreadMessages == true
            val onlineStatusItem = LocalOnlineStatus.current
            val onlineStatus = onlineStatusItem.value[userItem.userId]
            val isOnline = onlineStatus is OnlineStatus.Online
            // Online friends get the primary gradient with a baseColor icon; offline or unknown
            // status gets a flat neutral background with contentColor.
            val brush = if (isOnline) Brush.horizontalGradient(listOf(colors.primaryColor, colors.secondaryColor))
            else SolidColor(colors.neutralLightColor)
            val tint = if (isOnline) colors.baseColor else colors.contentColor
            // hasUnreadMessages is a remember key, so the click target switches as soon as the
            // unread state changes.
            val onClick = remember(hasUnreadMessages, navigation, userItem) {
                {
                    // If there are unread messages, the button opens the chat screen. Otherwise it
                    // starts a game with this user through GameStartArgs.PlayWithUser.
                    if (hasUnreadMessages) navigation.navigate(ScreenName.UserProfileChat, userItem.userId)
                    else navigation.navigate(ScreenName.GameStart, GameStartArgs.PlayWithUser(userItem.userId))
                }
            }
            EloIconButton(
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                background = brush
            ) {
                Icon(
                    painter = painterResource(if (hasUnreadMessages) Drawable.icon_chat_lines else Drawable.icon_dice),
                    modifier = Modifier.size(18.dp),
                    contentDescription = null,
                    tint = tint
                )
            }
        }
        else -> {
            // This branch covers FriendRequest (a request the actor sent) and any remaining
            // relationship, which gets the add-friend icon.
            val isFriendRequest = userItem.relationship is Relationship.FriendRequest
            val tint = when (val relationship = userItem.relationship) {
                is Relationship.FriendRequest -> {
                    // Requests sent within the last minute are highlighted
                    val entryTime = relationship.member.entryDate?.time ?: 0L
                    // Example: an entry 30000 ms old gives 30000 <= 60000, so it is highlighted. A
                    // null entryDate becomes 0L, making the difference the full current time, so
                    // it falls to neutralDarkColor.
                    if (EloClock.currentTimeMillis() - entryTime <= 60000L)
                        colors.primaryColor
                    else colors.neutralDarkColor
                }
                else -> colors.contentColor
            }
            // On an outgoing request the button sends CancelFriendRequest; otherwise it sends
            // FriendRequest to invite the user.
            val onClick = remember(isFriendRequest, userItem, onEvent) {
                {
                    onEvent(
                        if (isFriendRequest) FriendsViewModel.Event.CancelFriendRequest(userItem)
                        else FriendsViewModel.Event.FriendRequest(userItem)
                    )
                }
            }
            // Unlike the other branches, this uses a plain IconButton with no background brush and
            // a larger 24dp icon.
            IconButton(
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                content = {
                    Icon(
                        painter = painterResource(
                            id = if (isFriendRequest) Drawable.icon_check
                            else Drawable.icon_person_add
                        ),
                        tint = tint,
                        modifier = Modifier.size(24.dp),
                        contentDescription = null
                    )
                }
            )
        }
    }
}

/**
 * Draws the avatar with optional overlays: a notification badge at the top end, and for friends
 * only, a status icon at the bottom end.
 */
@Composable
private fun UserItemAvatar(
    userItem: UserItem,
    navigation: EloNavigation,
    colors: EloColors,
    smallAvatar: Boolean
) {
    // The small variant uses a 38dp avatar with 10dp horizontal and 22dp vertical padding. The
    // normal variant uses 58dp with 0dp horizontal and 12dp vertical.
    com.obledex.app.compose.ui.UserAvatar(
        user = userItem.user,
        modifier = Modifier
            .padding(
                horizontal = if (smallAvatar) 10.dp else 0.dp,
                vertical = if (smallAvatar) 22.dp else 12.dp
            )
            .size(if (smallAvatar) 38.dp else 58.dp)
            .clickableNoIndication {
                // The click uses no indication, so tapping the avatar gives no ripple, unlike the
                // row's clickable.
                navigation.navigate(ScreenName.UserProfile, UserProfileArgs(userItem.userId))
            },
        outerContent = {
            if (userItem.hasNotification) {
                // The badge is shown whenever hasNotification is set, whatever the relationship.
                NotificationBadge(modifier = Modifier.align(Alignment.TopEnd).size(16.dp))
            }
            if (userItem.relationship is Relationship.Friend) {
                // Only these four statuses map to an icon; any other status yields null and draws
                // nothing.
                val imageVector = when (userItem.user.status) {
                    UserStatus.Vacation -> Drawable.icon_vacation
                    UserStatus.VoiceChat -> Drawable.icon_headphones
                    UserStatus.Tournament -> Drawable.icon_challenge
                    UserStatus.DailyPuzzle -> Drawable.icon_puzzle_filled
                    else -> null
                }

                imageVector?.let {
                    // A circular baseColor background with 1dp padding rings the icon, keeping it
                    // readable over the avatar image.
                    Icon(
                        painter = painterResource(imageVector),
                        tint = colors.contentColor,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .size(20.dp)
                            .background(colors.baseColor, CircleShape)
                            .padding(1.dp),
                        contentDescription = null
                    )
                }
            }
        }
    )
}
