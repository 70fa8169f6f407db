/*
 * Renders the public rooms screen from the view model's state: a header, then a loading indicator,
 * the room list, an empty state with a create-group button, or an error view. In the loaded state
 * a lazy list shows one row per room, plus an optional load-more button that sends Event.LoadMore
 * back to the view model. Each row opens its room through the shared navigation, unless the
 * current user owns it; in that case the row shakes, using an offset animation launched in a
 * coroutine scope that the list passes to every row. Each row's right column shows the member
 * count against a cap of 50 and a relative last-activity time.
 */
package com.obledex.app.feature.groups.ui.publicrooms

import android.text.format.DateUtils
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.repeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.GroupIcon
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.NewBadgeSmall
import com.obledex.app.compose.ui.NotificationBadge
import com.obledex.app.compose.ui.language.LanguageFlag
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.decapitalize
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.domain.models.PublicRoom
import com.obledex.app.feature.groups.ui.publicrooms.PublicRoomsViewModel.Event
import com.obledex.app.feature.groups.ui.publicrooms.PublicRoomsViewModel.State
import com.obledex.app.feature.groups.ui.ui.MemberRoleBadge
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

@Composable
fun PublicRooms() {
    val model = viewModel<PublicRoomsViewModel>()
    // Collecting the flow as Compose state makes every new state emitted by the view model
    // recompose this screen.
    val state by model.state.collectAsState()
    // Text and Icon without an explicit color read LocalContentColor, so everything below defaults
    // to the theme's content color.
    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 70.dp)
                    .padding(horizontal = 12.dp)
            ) {
                ListHeaderView(
                    headline = stringResource(R.string.public_rooms_headline),
                    subline = stringResource(R.string.public_rooms_subline),
                    modifier = Modifier.align(Alignment.Center)
                )
            }

            // Copying the delegated state into a local is what lets the is State.Loaded branch
            // smart-cast, because a by-delegated property cannot be smart-cast.
            when (val currentState = state) {
                State.Loading -> {
                    Loading()
                }
                is State.Loaded -> {
                    // The model is passed down so the load-more button can send events to it.
                    PublicRoomsLoaded(
                        model = model,
                        state = currentState
                    )
                }
                State.Empty -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Navigation is resolved only while the empty state is shown, since this
                        // branch is the only place at this level that navigates.
                        val navigation: EloNavigation = koinInject()

                        EmptyStateView(
                            headline = stringResource(R.string.public_rooms_empty_headline),
                            subline = stringResource(R.string.public_rooms_empty_subline),
                            uri = EloEmptyStateUris.empty,
                        )
                        EloButton(
                            text = stringResource(R.string.public_rooms_empty_cta),
                            onClick = {
                                navigation.navigate(ScreenName.CreateGroup)
                            }
                        )
                    }
                }
                // Failures render only a centered default error view; nothing on this screen
                // offers a retry.
                State.Error -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        DefaultErrorState()
                    }
                }
            }
        }
    }
}

@Composable
private fun PublicRoomsLoaded(
    model: PublicRoomsViewModel,
    state: State.Loaded,
    modifier: Modifier = Modifier,
) {

    // One navigation instance and one coroutine scope serve every row. The scope from
    // rememberCoroutineScope is cancelled when this list leaves composition, which also stops any
    // shake animation still running.
    val navigation: EloNavigation = koinInject()
    val coroutineScope = rememberCoroutineScope()

    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(bottom = 24.dp)
    ) {

        // Keying each item by room.id keeps each row's remembered Animatable and interaction
        // source attached to the same room when rooms are inserted or reordered. LazyColumn
        // rejects duplicate keys, so ids must be unique within state.groups.
        for (room in state.groups) {
            item(key = room.id) {
                PublicRoom(
                    publicRoom = room,
                    navigator = navigation,
                    coroutineScope = coroutineScope
                )
            }
        }

        // This item comes after all rooms and uses a fixed key, which must not equal any room id.
        if (state.showLoadMore) {
            item(key = "load_more") {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // While state.loadingMore is true the button shows as busy. The click only
                    // forwards Event.LoadMore, so any guard against repeated loads lives in the
                    // view model.
                    EloTextButton(
                        onClick = { model.handleEvent(Event.LoadMore) },
                        text = stringResource(R.string.public_rooms_load_more),
                        color = EloTheme.colors.secondaryColor,
                        modifier = Modifier.align(Alignment.Center),
                        busy = state.loadingMore
                    )
                }
            }
        }
    }
}

@Composable
fun PublicRoom(
    publicRoom: PublicRoom,
    navigator: EloNavigation,
    coroutineScope: CoroutineScope,
    modifier: Modifier = Modifier
) {
    // An owned room changes three things: its click does nothing but shake, it gets a bordered and
    // tinted background, and it shows an owner badge.
    val selected = publicRoom.actorIsOwner
    // A horizontal offset in Dp that starts at 0. Only the shake animation changes it, and it is
    // remembered per row.
    val animatable = remember { Animatable(0.dp, Dp.VectorConverter) }
    val interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }

    // The offset comes before clickable, so the whole row, touch area included, moves during the
    // shake. Clickable comes before the selected padding, background and border, so taps anywhere
    // in the row count. The indication is null for owned rows, so tapping them shows no ripple.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .offset(x = animatable.value)
            .clickable(
                interactionSource = interactionSource,
                indication = if (selected) null else LocalIndication.current
            ) {
                if (!selected)
                    // The group key, not room.id, identifies the room for the destination screen.
                    navigator.navigate(ScreenName.PublicRoom, publicRoom.group.key)
                else {
                    // The owner's own room is not opened; the row shakes instead
                    coroutineScope.launch {
                        // With repeatable's default restart mode, each of the 3 iterations runs
                        // from the current value to 10dp in 50ms, about 150ms in total. The next
                        // animateTo then returns the row to 0dp with the default spring. A second
                        // tap cancels the running animation, because Animatable allows only one
                        // animation at a time.
                        animatable.animateTo(10.dp, repeatable(iterations = 3, animation = tween(50)))
                        animatable.animateTo(0.dp)
                    }
                }
            }
            .then(
                if (selected)
                    Modifier
                        .padding(horizontal = 5.dp, vertical = 3.dp)
                        .background(color = EloTheme.colors.primaryLightColor.copy(alpha = 0.05f), shape = SelectedShape)
                        .border(width = 1.dp, color = EloTheme.colors.primaryLightColor, shape = SelectedShape)
                        .padding(horizontal = 10.dp, vertical = 5.dp)
                else
                    Modifier.padding(horizontal = 15.dp, vertical = 8.dp)
            ),
        verticalAlignment = Alignment.Top
    ) {
        // The Box stacks the unseen badge over the top-end corner of the 56dp group icon.
        Box {
            GroupIcon(
                group = publicRoom.group,
                textStyle = EloTheme.typography.overlineBold,
                modifier = Modifier.size(56.dp)
            )
            if (publicRoom.isUnseen)
                NotificationBadge(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(14.dp)
                )
        }

        // weight(1f) gives the text column all the width left between the icon and the
        // member-count column.
        Column(
            modifier = Modifier
                .padding(start = 15.dp)
                .weight(1f)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With weight fill = false, a long name shrinks and ends in an ellipsis, so the
                // flag and new badge stay visible, while a short name keeps its natural width and
                // the badges sit right after it. A null name shows as empty text.
                Text(
                    text = publicRoom.group.name ?: "",
                    modifier = Modifier.weight(1f, fill = false),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = EloTheme.typography.body2
                )
                // The flag is shown only when the room has a language.
                if (publicRoom.language != null) {
                    LanguageFlag(
                        language = publicRoom.language,
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .size(14.dp)
                    )
                }
                if (publicRoom.isNew)
                    NewBadgeSmall(
                        modifier = Modifier.padding(start = 4.dp)
                    )
            }

            // Owned rooms also get the owner role badge under the name.
            if (selected)
                MemberRoleBadge(role = MemberRole.Owner)

            // The description is omitted when null and cut to two italic lines when long.
            publicRoom.group.description?.let {
                Text(
                    text = it,
                    fontStyle = FontStyle.Italic,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = EloTheme.typography.caption,
                    color = EloTheme.colors.neutralColor
                )
            }
        }

        Column(
            modifier = Modifier
                .align(Alignment.Top)
                .padding(start = 15.dp),
            horizontalAlignment = Alignment.End
        ) {
            // A missing member count shows as 0. The cap of 50 is fixed here rather than taken
            // from the group.
            GroupMemberCount(publicRoom.group.memberCount ?: 0, maxMembers = 50)
            // The last-activity line appears only when the group has an update date, whose time
            // value is passed on as milliseconds.
            publicRoom.group.updateDate?.let {
                Text(
                    text = lastActivityTimeString(it.time),
                    style = EloTheme.typography.caption,
                    color = EloTheme.colors.neutralColor
                )
            }
        }
    }
}

/**
 * Formats the time as an abbreviated relative phrase at minute resolution, measured against
 * EloClock. Because the current time is read when the function is called, the text changes only
 * when the row recomposes, not on its own as time passes.
 */
@Composable
private fun lastActivityTimeString(
    lastActivityTime: Long,
    currentTimeMillis: Long = EloClock.currentTimeMillis()
): String {
    // The platform result is a CharSequence; it goes through the project's decapitalize with the
    // default locale and is then turned into a String.
    return DateUtils.getRelativeTimeSpanString(
        lastActivityTime,
        currentTimeMillis,
        DateUtils.MINUTE_IN_MILLIS,
        DateUtils.FORMAT_ABBREV_RELATIVE
    )
        .decapitalize(Locale.getDefault())
        .toString()
}

@Composable
private fun GroupMemberCount(
    memberCount: Int,
    maxMembers: Int,
    modifier: Modifier = Modifier
) {
    // Fewer than ten free places left switches to the warning color
    val almostFull = memberCount > maxMembers - 10
    // The icon and the count text inherit this color, since neither sets its own.
    CompositionLocalProvider(
        LocalContentColor provides if (almostFull) EloTheme.colors.warningColor else EloTheme.colors.onlineColor
    ) {
        Row(
            modifier = modifier,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_friends_filled),
                contentDescription = null,
                modifier = Modifier.size(15.dp)
            )
            // The string resource receives the count and the cap as its two format arguments.
            Text(
                text = stringResource(R.string.public_rooms_member_count, memberCount, maxMembers),
                style = EloTheme.typography.caption,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * The background and border of owned rows share this shape, so the tint and the outline follow the
 * same 12dp corners.
 */
private val SelectedShape = RoundedCornerShape(12.dp)
