/*
 * Renders the groups screen: a toolbar plus a lazy list that shows latest news, pending
 * invitations, public and private group rows, suggested public rooms and a closing call to action.
 * GroupsItems reads a loaded GroupsState and sends each group to PublicGroupItem or
 * PrivateGroupItem. Both wrap the shared GroupItem row, which has an avatar, a notification badge,
 * text content and an optional trailing slot. Row text comes from DefaultGroupContent, and
 * groupSubline and lastChatMessage pick the subline in a fixed priority order. Row taps go out
 * through onEvent as GroupsEvent values, while toolbar, room and banner buttons navigate directly
 * through an EloNavigation obtained from Koin.
 */
package com.obledex.app.feature.groups.ui.main.ui

import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.GroupIcon
import com.obledex.app.compose.ui.NotificationBadge
import com.obledex.app.compose.ui.actor.ActorProfileItem
import com.obledex.app.compose.ui.groups.rememberGroupOnlineCount
import com.obledex.app.compose.ui.username
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.chat.hideContent
import com.obledex.app.core.business.game.model.isCancelledMatchOffer
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.PublicGroupType
import com.obledex.app.core.business.group.isPublic
import com.obledex.app.core.business.group.publicGroupType
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.domain.models.GroupItem
import com.obledex.app.feature.groups.domain.models.GroupMatchOffers
import com.obledex.app.feature.groups.domain.models.GroupMuting
import com.obledex.app.feature.groups.ui.main.bloc.GroupsEvent
import com.obledex.app.feature.groups.ui.main.bloc.GroupsState
import com.obledex.app.feature.groups.ui.publicrooms.PublicRoom
import com.obledex.app.feature.groups.ui.ui.MemberRoleBadge
import com.obledex.app.feature.groups.ui.ui.iconRes
import com.obledex.app.feature.news.ui.LatestNews
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR
import java.util.Locale
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/**
 * Top bar 56dp tall, placed below the status bar. The actor's profile sits at the start, and a row
 * at the end holds the public-rooms and create-group buttons, which navigate directly instead of
 * emitting events.
 */
@Composable
fun GroupsToolbar(
    actor: User?,
    hasUnreadNews: Boolean,
    hasNewPublicRooms: Boolean,
    modifier: Modifier = Modifier,
    onEvent: (GroupsEvent) -> Unit,
) {
    // Resolved from Koin during composition so the button lambdas below can navigate without a
    // round trip through onEvent.
    val navigation = koinInject<EloNavigation>()

    // Material Icon takes its default tint from LocalContentColor, so both toolbar icons pick up
    // the theme's content color from here.
    CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(56.dp)
        ) {

            // When the actor is still null the start side stays empty, but the end buttons are
            // shown anyway.
            if (actor != null) {
                ActorProfileItem(
                    actor,
                    Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 15.dp),
                )
            }

            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = { navigation.navigate(ScreenName.PublicRooms) }) {
                    // The 30dp box is larger than the 24dp centered icon, which leaves room for
                    // the 14dp badge to sit in its top end corner and overlap the globe slightly.
                    Box(Modifier.size(30.dp)) {
                        Icon(
                            painter = painterResource(AssetsR.drawable.icon_global),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.Center)
                                .size(24.dp)
                        )
                        // The badge only flags that new rooms exist. It carries no count.
                        if (hasNewPublicRooms) {
                            NotificationBadge(Modifier.align(Alignment.TopEnd).size(14.dp))
                        }
                    }
                }
                IconButton(onClick = { navigation.navigate(ScreenName.CreateGroup) }) {
                    // The testTag "newGroup" lets UI tests find this button, because it has no
                    // content description.
                    Icon(
                        imageVector = Icons.Default.Groups,
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .testTag("newGroup")
                    )
                }
            }
        }
    }
}

/**
 * Builds the scrolling list in a fixed order: news, then invitations with their header and
 * divider, then public and private groups, then room suggestions, then a call-to-action footer. It
 * keeps the view pinned to the top when new items arrive there.
 */
@Composable
fun GroupsItems(
    state: GroupsState.Loaded,
    onEvent: (GroupsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val navigation = koinInject<EloNavigation>()

    // Tracks whether the list is scrolled all the way to the top.
    val isAtStart by produceState(initialValue = true) {
        // snapshotFlow re-reads the scroll position whenever it changes, and distinctUntilChanged
        // forwards only real flips between top and not top. The state starts as true, so the first
        // composition is treated as being at the top, and the flow is cancelled when produceState
        // leaves composition.
        snapshotFlow { listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0 }
            .distinctUntilChanged()
            .onEach { isAtStart -> value = isAtStart }
            .launchIn(this)
    }

    // Public groups always come before private ones. The order inside each part is the order the
    // state supplies.
    val sortedGroups = state.publicGroupItems + state.groupItems
    // The id of the topmost invitation, or of the topmost group when there are no invitations, or
    // null when both lists are empty. It changes when a different item moves to the head of the
    // list.
    val firstKey = (state.invitationsItems.firstOrNull() ?: sortedGroups.firstOrNull())?.id

    // Keeps the newest group visible when the list is already at its start.
    LaunchedEffect(firstKey) {
        // With nothing in either list there is no head item to follow, so the effect does nothing.
        firstKey ?: return@LaunchedEffect
        // The effect scrolls only if the user was already at the top. A user who has scrolled down
        // keeps their position when a new item appears above.
        if (isAtStart) listState.animateScrollToItem(index = 0)
    }

    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = PaddingValues(bottom = 30.dp)
    ) {
        // The news entry is always the first item and has a stable key, so the group rows below
        // animate relative to it.
        item(key = "latest_news") {
            LatestNews(state.blog, Modifier.padding(bottom = 12.dp))
        }

        // The header, the invitation rows and the closing divider are emitted together, or not at
        // all when there are no invitations.
        if (state.invitationsItems.isNotEmpty()) {
            item(key = "invitations_header") {
                Text(
                    text = stringResource(R.string.groups_invitations_headline).uppercase(),
                    modifier = Modifier.padding(
                        start = 15.dp,
                        end = 15.dp,
                        top = 10.dp,
                        bottom = 14.dp
                    ),
                    color = EloTheme.colors.neutralDarkColor,
                    style = EloTheme.typography.overlineBold,
                )
            }
            // Invitation rows share the "private_group_item" content type with private group rows,
            // so Compose can reuse their layouts between the two sections.
            items(
                items = state.invitationsItems,
                key = { it.id.toString() },
                contentType = { "private_group_item" },
            ) { item ->
                PrivateGroupItem(
                    actor = state.actor,
                    item = item,
                    groupMatchOffers = state.matchOffers[item.group.key],
                    onlineStatus = LocalOnlineStatus.current.value,
                    onEvent = onEvent,
                    modifier = Modifier.animateItem()
                )
            }
            // A 10dp divider at 30% alpha acts as a thick band that separates invitations from
            // regular groups.
            item(key = "invitations_divider") {
                Divider(
                    Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 5.dp),
                    color = EloTheme.colors.neutralLightColor.copy(alpha = 0.3f),
                    thickness = 10.dp,
                    startIndent = 0.dp
                )
            }
        }

        // The content type follows isPublic, so reused compositions only pass between rows of the
        // same kind of layout.
        items(
            items = sortedGroups,
            key = { it.id.toString() },
            contentType = {
                if (it.group.isPublic()) "public_group_item" else "private_group_item"
            }
        ) { item ->
            if (item.group.isPublic()) {
                // Only the Lobby group receives the state-wide online count. Other public groups
                // get 0, which DefaultGroupContent treats as "no online badge".
                PublicGroupItem(
                    actor = state.actor,
                    item = item,
                    onlineCount = if (item.group.publicGroupType == PublicGroupType.Lobby) state.onlineCount else 0,
                    onEvent = onEvent,
                    modifier = Modifier.animateItem()
                )
            } else {
                PrivateGroupItem(
                    actor = state.actor,
                    item = item,
                    groupMatchOffers = state.matchOffers[item.group.key],
                    onlineStatus = LocalOnlineStatus.current.value,
                    onEvent = onEvent,
                    modifier = Modifier.animateItem()
                )
            }
        }

        // The suggestions section, with its leading divider, appears only when there are rooms to
        // suggest. Room keys use the room id as it is.
        if (state.publicRooms.isNotEmpty()) {
            item(key = "public_room_suggestions_divider") {
                Divider(
                    Modifier.fillMaxWidth().padding(top = 15.dp),
                    color = EloTheme.colors.neutralLightColor.copy(alpha = 0.3f),
                    thickness = 10.dp,
                    startIndent = 0.dp
                )
            }
            items(
                items = state.publicRooms,
                key = { it.id },
                contentType = { "public_room" },
            ) {
                // Each suggested room gets the navigator and the list's coroutine scope so it can
                // act on its own when tapped.
                PublicRoom(it, navigation, scope, Modifier.animateItem())
            }
        }

        // The footer depends on the suggestions. Without rooms it draws its own divider and the
        // create-group banner, and with rooms the earlier divider already exists and only a browse
        // button is shown. Either way exactly one thick divider comes before the footer.
        item(key = "CTA") {
            if (state.publicRooms.isEmpty()) {
                Divider(
                    Modifier.fillMaxWidth().padding(top = 15.dp),
                    color = EloTheme.colors.neutralLightColor.copy(alpha = 0.3f),
                    thickness = 10.dp,
                )
                CreateGroupBanner(Modifier.fillMaxWidth())
            } else {
                // The full-width box lets the button be centered horizontally with 20dp of
                // vertical breathing room.
                Box(Modifier.fillMaxWidth()) {
                    EloButton(
                        onClick = {
                            navigation.navigate(ScreenName.PublicRooms)
                        },
                        modifier = Modifier.align(Alignment.Center).padding(vertical = 20.dp),
                    ) {
                        Text(
                            text = stringResource(R.string.groups_browse_room_offers),
                            modifier = Modifier.padding(horizontal = 0.dp),
                            style = EloTheme.typography.bodyBold,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shared layout for one group row: a clickable, fixed-height row holding a square avatar box with
 * a badge overlay, a weighted text column, and an optional trailing slot. The public and private
 * wrappers supply the contents.
 */
@Composable
private fun GroupItem(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    notification: GroupItem.Notification = GroupItem.Notification.None,
    muting: GroupMuting = GroupMuting.None,
    icon: @Composable BoxScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    // Clickable is applied before height and padding, so the touch target covers the whole row,
    // padding included.
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .height(EloTheme.itemSizes.listHeight)
            .padding(
                start = 15.dp,
                end = if (trailing != null) 0.dp else 15.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(EloTheme.itemSizes.bigListAvatarSize),
            contentAlignment = Alignment.Center
        ) {
            icon()
            // The badge is drawn after the icon in the same box, so it paints over the avatar's
            // top end corner.
            GroupNotificationBadge(
                notification = notification,
                muting = muting,
                modifier = Modifier.align(Alignment.TopEnd)
            )
        }
        // weight(1f) gives the text column all the width left between the avatar and the trailing
        // slot, so long text ellipsizes instead of pushing the trailing content off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = 12.dp,
                    end = if (trailing != null) 6.dp else 0.dp
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
        if (trailing != null) trailing()
    }
}

/**
 * Fills the caller's column with a headline row (with an optional online-count badge), then an
 * optional role badge, then an optional subline. These are stacked as siblings because the
 * function runs inside GroupItem's ColumnScope.
 */
@Composable
private fun DefaultGroupContent(
    headline: AnnotatedString,
    subline: AnnotatedString?,
    actorRole: MemberRole? = null,
    onlineCount: Int = 0,
    onlineColor: Color = Color.Unspecified
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f, fill = false) lets the headline shrink and ellipsize on one line so the
        // online count stays visible. A short headline does not stretch to fill the row.
        Text(
            text = headline,
            modifier = Modifier.weight(1f, fill = false),
            color = EloTheme.colors.contentColor,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = EloTheme.typography.subtitle1
        )
        // The badge needs both a positive count and a specified color. Passing 0 or
        // Color.Unspecified hides it completely.
        if (onlineCount > 0 && onlineColor != Color.Unspecified) {
            // The placeholder is 10sp wide and 8sp tall and holds an 8dp dot in the online color.
            // Its key "badge" must match the id passed to appendInlineContent below, or the dot is
            // not rendered.
            val inlineContent = mapOf(
                "badge" to InlineTextContent(
                    Placeholder(
                        width = 10.sp,
                        height = 8.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.AboveBaseline
                    )
                ) {
                    Box(
                        modifier = Modifier
                            .background(color = onlineColor, shape = CircleShape)
                            .size(8.dp)
                    )
                }
            )
            // For a count of 5, the text is two spaces, then the dot placeholder, then 5 formatted
            // through integer_label, all shown bold in the online color.
            val text = buildAnnotatedString {
                append("  ")
                appendInlineContent("badge")
                append(stringResource(FoundationR.string.integer_label, onlineCount))
            }
            Text(
                text = text,
                modifier = Modifier.padding(top = 3.dp),
                color = onlineColor,
                inlineContent = inlineContent,
                fontWeight = FontWeight.Bold,
                softWrap = false,
                maxLines = 1,
                style = EloTheme.typography.caption
            )
        }
    }
    // The role badge and subline come after the row, so they stack below the headline in the
    // caller's column.
    if (actorRole != null) MemberRoleBadge(actorRole)
    // With a null subline the row shows only the headline and the optional role badge.
    if (subline != null) {
        Text(
            text = subline,
            color = EloTheme.colors.neutralDarkColor,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 2,
            style = EloTheme.typography.caption
        )
    }
}

/**
 * Row for a public group. Lobby and Newbie groups get bundled asset icons and fixed headline and
 * subline strings, and other public groups use their own image, name and description. A tap emits
 * GotoPublicGroup with the group key.
 */
@Composable
fun PublicGroupItem(
    actor: User,
    item: GroupItem,
    onlineCount: Int,
    onEvent: (GroupsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read once and shared by the icon, headline and subline choices below.
    val publicGroupType = item.group.publicGroupType
    Box(modifier = modifier) {
        GroupItem(
            onClick = { onEvent(GroupsEvent.GotoPublicGroup(item.group.key)) },
            modifier = Modifier,
            notification = item.notification,
            muting = GroupMuting.valueOf(item.group, actor.userId),
            icon = {
                val icon = if (publicGroupType == PublicGroupType.Lobby) {
                    "file:///android_asset/icons/icon_help.png"
                } else if (publicGroupType == PublicGroupType.Newbie) {
                    "file:///android_asset/icons/icon_helpnewbies.png"
                } else {
                    // Any public group that is neither Lobby nor Newbie shows its own image URL.
                    item.group.imageURL
                }
                GroupIcon(icon)
            },
            content = {
                val headline = when (publicGroupType) {
                    // Lobby and Newbie use localized headlines whatever their stored name is.
                    // Other groups fall back to the unknown-user label when the name is null.
                    PublicGroupType.Lobby -> stringResource(R.string.groups_lobby_headline)
                    PublicGroupType.Newbie -> stringResource(R.string.groups_newbie_headline)
                    else -> item.group.name
                        ?: stringResource(FoundationR.string.default_username_unknown)
                }
                val subline = when {
                    // Priority order: a disabled notice, then the last chat message, then the
                    // fixed Lobby or Newbie subline, then the group description. A null
                    // description leaves the row with no subline.
                    item.disabled -> buildAnnotatedString {
                        append(stringResource(R.string.groups_group_disabled))
                    }

                    // The last message is shown only when the actor is a member with an entry
                    // date. For anyone else the row falls through to the generic Lobby, Newbie or
                    // description text.
                    item.lastChatMessage != null && item.group.members.any {
                        it.userId == actor.userId && it.entryDate != null
                    } -> lastChatMessage(actor, item.lastChatMessage, item)

                    publicGroupType == PublicGroupType.Lobby -> buildAnnotatedString {
                        append(stringResource(R.string.groups_lobby_subline))
                    }

                    publicGroupType == PublicGroupType.Newbie -> buildAnnotatedString {
                        append(stringResource(R.string.groups_newbie_subline))
                    }

                    else -> item.group.description?.let { AnnotatedString(it) }
                }
                DefaultGroupContent(
                    headline = buildAnnotatedString { append(headline) },
                    subline = subline,
                    actorRole = null,
                    onlineCount = onlineCount,
                    onlineColor = EloTheme.colors.onlineColor
                )
            }
        )
        // The pin is overlaid on the row's top end corner, outside the GroupItem layout itself.
        if (item.group.isPinned) GroupInfoIcon(
            modifier = Modifier.align(Alignment.TopEnd),
            icon = AssetsR.drawable.icon_pin,
        )
    }
}

/**
 * Row for a private group or an invitation. It combines the group avatar, the online count of
 * members, the actor's role and a computed subline, with optional match offers in the trailing
 * slot and globe or pin markers at the top end.
 */
@Composable
fun PrivateGroupItem(
    actor: User,
    item: GroupItem,
    groupMatchOffers: GroupMatchOffers?,
    onEvent: (GroupsEvent) -> Unit,
    onlineStatus: Map<String, OnlineStatus>,
    modifier: Modifier = Modifier,
) {
    // Trailing content exists only when match offers are present. A null value keeps GroupItem's
    // default 15dp end padding.
    val trailing: (@Composable RowScope.() -> Unit)? = groupMatchOffers?.let { { GroupMatchOffers(actor, it, Modifier.align(Alignment.CenterVertically)) } }
    Box(modifier = modifier) {
        GroupItem(
            onClick = { onEvent(GroupsEvent.ItemClicked(item)) },
            notification = item.notification,
            muting = GroupMuting.valueOf(item.group, actor.userId),
            icon = {
                val typography = EloTheme.typography
                GroupIcon(
                    item.group,
                    Modifier.clickable {
                        // A tap on the avatar sends GroupAvatarClicked, which is separate from the
                        // ItemClicked event sent by a tap elsewhere on the row.
                        onEvent(GroupsEvent.GroupAvatarClicked(item))
                    },
                    typography.overlineBold,
                )
            },
            content = {
                val (online, color) = rememberGroupOnlineCount(actor, item.group, onlineStatus)
                val headline = item.group.name ?: stringResource(R.string.groups_without_name)
                DefaultGroupContent(
                    headline = buildAnnotatedString { append(headline) },
                    subline = groupSubline(actor, item),
                    actorRole = item.actorMember?.role,
                    onlineCount = online,
                    onlineColor = color
                )
            },
            trailing = trailing
        )

        // attributes may be null. The comparison with true treats a missing attribute the same as
        // false.
        val attributes = item.group.attributes
        // The marker row is composed only when at least one marker applies. The globe for open
        // groups comes before the pin.
        if (item.group.isPinned || attributes?.openGroup == true) {
            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(end = 2.dp),
                verticalAlignment = Alignment.Top
            ) {
                if (attributes?.openGroup == true) GroupInfoIcon(icon = AssetsR.drawable.icon_global)
                if (item.group.isPinned) GroupInfoIcon(icon = AssetsR.drawable.icon_pin)
            }
        }
    }
}

/**
 * A small marker made of a 26dp circle in the base color. Because padding is applied after the
 * background, the circle fills all 26dp while the glyph is inset 4dp on each side.
 */
@Composable
private fun GroupInfoIcon(
    icon: Int,
    modifier: Modifier = Modifier,
) {
    Icon(
        painter = painterResource(icon),
        contentDescription = null,
        modifier = modifier
            .size(26.dp)
            .background(color = EloTheme.colors.baseColor, shape = CircleShape)
            .padding(4.dp),
        tint = EloTheme.colors.neutralColor
    )
}

/**
 * Badge for the avatar corner, with three cases. A notification shows a colored dot that also
 * holds the muting glyph when muted. No notification while muted shows only the muting glyph on a
 * base-colored circle. Neither shows nothing.
 */
@Composable
private fun GroupNotificationBadge(
    notification: GroupItem.Notification,
    modifier: Modifier,
    borderColor: Color = EloTheme.colors.baseColor,
    muting: GroupMuting,
) {
    // A 14dp dot with a 2dp ring in borderColor, which by default is the base color, separating it
    // from the avatar underneath.
    if (notification != GroupItem.Notification.None) {
        Box(
            modifier = modifier.size(14.dp).background(
                when {
                    // Muting is checked first, so a muted group never shows the high-priority
                    // warning color even for a HighPriority notification.
                    muting != GroupMuting.None -> EloTheme.colors.neutralColor
                    notification == GroupItem.Notification.HighPriority -> EloTheme.colors.warningColor2
                    else -> EloTheme.colors.primaryColor
                }, CircleShape
            ).border(2.dp, borderColor, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The glyph inside the colored dot is tinted with the base color so it stays readable
            // on the dot.
            if (muting != GroupMuting.None) {
                Icon(
                    painter = painterResource(muting.iconRes),
                    contentDescription = null,
                    tint = EloTheme.colors.baseColor,
                    modifier = Modifier.padding(2.dp)
                )
            }
        }
    } else {
        // Show muting icon
        if (muting != GroupMuting.None) {
            // Without a notification, the muting glyph uses the content color on a base-colored
            // circle instead of a colored dot.
            Icon(
                painter = painterResource(muting.iconRes),
                contentDescription = null,
                tint = EloTheme.colors.contentColor,
                modifier = modifier
                    .size(14.dp)
                    .background(
                        color = EloTheme.colors.baseColor,
                        shape = CircleShape
                    )
                    .padding(2.dp)
            )
        }
    }
}

/**
 * Chooses a private row's subline in priority order: an "invited by" line for invitees, then the
 * last chat message, then a summary of the members, then null for a non-member with no message.
 */
@Composable
private fun groupSubline(actor: User, item: GroupItem): AnnotatedString? = when {
    // An invitation outranks any chat preview, so invitees always see who invited them.
    item.actorMember?.role == MemberRole.Invitee -> buildAnnotatedString {
        withStyle(SpanStyle(color = EloTheme.colors.neutralDarkColor)) {
            // A missing inviter user falls back to the unknown-user label inside the formatted
            // string.
            append(
                LocalContext.current.getString(
                    FoundationR.string.group_item_invited_by_label,
                    item.actorInviter?.username ?: stringResource(FoundationR.string.default_username_unknown)
                )
            )
        }
    }

    // Any last message takes precedence over the membership summary.
    item.lastChatMessage != null -> lastChatMessage(actor, item.lastChatMessage, item)

    // Smart casting makes actorMember non-null inside this branch, so its role and entry date are
    // read directly.
    item.actorMember != null -> buildAnnotatedString {
        // Invitees are left out, so counts cover only members who have joined or hold other roles.
        val members = item.group.members.filter { it.role != MemberRole.Invitee }
        val you = stringResource(FoundationR.string.default_username_you)
        val text = when {
            // An owner who is the only member sees the creation date. This becomes null when the
            // group has no creation date.
            item.actorMember.role == MemberRole.Owner && members.size == 1 -> {
                // The date is formatted as date only and its first character is lowercased, so it
                // reads naturally in the middle of the localized sentence.
                item.group.creationDate?.let {
                    LocalContext.current.getString(
                        FoundationR.string.group_item_creation_date,
                        DateUtils.formatDateTime(
                            LocalContext.current,
                            it.time,
                            DateUtils.FORMAT_SHOW_DATE
                        ).replaceFirstChar { it.lowercase(Locale.getDefault()) })
                }
            }

            // At least two member users are needed to list names. The actor's own entry is
            // replaced with the localized "you".
            item.memberUsers.size >= 2 -> {
                // With 5 non-invitee members and 3 member users, the 3 names are listed and 2 is
                // used both as the plural quantity and as the "and N more" argument.
                if (members.size > item.memberUsers.size) {
                    LocalContext.current.resources.getQuantityString(
                        R.plurals.group_item_subline_more_members,
                        members.size - item.memberUsers.size,
                        item.memberUsers.joinToString(transform = { if (it.userId == actor.userId) you else it.username.toString() }),
                        members.size - item.memberUsers.size
                    )
                } else {
                    // When the member users cover every member, only the joined names are shown.
                    item.memberUsers.joinToString(transform = { if (it.userId == actor.userId) you else it.username.toString() })
                }
            }

            else -> {
                // Otherwise the row shows the date the actor joined, or nothing when the entry
                // date is null.
                item.actorMember.entryDate?.let {
                    LocalContext.current.getString(
                        FoundationR.string.group_item_entry_date,
                        DateUtils.formatDateTime(
                            LocalContext.current,
                            it.time,
                            DateUtils.FORMAT_SHOW_DATE
                        ).replaceFirstChar { it.lowercase(Locale.getDefault()) })
                }
            }
        }
        // A null text leaves the builder empty, so this branch yields an empty AnnotatedString
        // rather than null, and an empty subline is still passed on.
        text?.let {
            withStyle(SpanStyle(color = EloTheme.colors.neutralDarkColor)) {
                append(it)
            }
        }
    }

    else -> null
}

/**
 * Turns the latest chat message into a one-line preview. Removed content, match offers, match
 * results, link-only messages and plain text each get their own wording, shown in bold when the
 * chat has unread messages.
 */
@Composable
private fun lastChatMessage(actor: User, message: ChatMessage, item: GroupItem): AnnotatedString {
    val ctx = LocalContext.current
    // The sender counts as the actor when the ids match. This selects the first-person wording
    // below.
    val isActor = message.senderUserId == actor.userId
    return buildAnnotatedString {
        // Blank text marks messages whose meaning is in their type or payload, which the special
        // branches below depend on.
        val isEmpty = message.text.isBlank()
        // A null chat, or one with no unread messages, falls back to the neutral, non-bold style.
        val style = item.chat?.takeIf { it.hasUnreadMessages }
            ?.let { SpanStyle(color = EloTheme.colors.contentColor, fontWeight = FontWeight.Bold) }
            ?: SpanStyle(color = EloTheme.colors.neutralColor)
        val match = item.gamePackage
        when {
            // Hidden content comes first and replaces the message text with the sender name and a
            // "post removed" label.
            hideContent(message, item.lastChatMessageSender) -> withStyle(style) {
                append(
                    username(
                        item.lastChatMessageSender,
                        actor.userId
                    )
                )
                append(": ")
                append(stringResource(FoundationR.string.user_information_post_removed))
            }

            // A match offer needs both blank text and a known game package. There are four
            // wordings, depending on whether the actor sent it and whether the offer was
            // cancelled. The sender's name is used only in the wordings for other senders.
            isEmpty && message.type == MessageType.MatchOffer && match != null -> withStyle(style) {
                val name = username(item.lastChatMessageSender, isActor)
                val isCancelled = item.matchOffer.isCancelledMatchOffer()
                append(
                    when {
                        isActor && isCancelled -> ctx.getString(
                            FoundationR.string.group_item_match_offer_cancelled_actor,
                            match.name
                        )

                        isActor -> ctx.getString(FoundationR.string.group_item_match_offer_actor, match.name)
                        isCancelled -> ctx.getString(
                            FoundationR.string.group_item_match_offer_cancelled,
                            name,
                            match.name
                        )

                        else -> ctx.getString(FoundationR.string.group_item_match_offer, name, match.name)
                    }
                )
            }

            // A match result names only the game. It has no sender prefix.
            isEmpty && message.type == MessageType.MatchResult && match != null -> withStyle(style) {
                append(ctx.getString(FoundationR.string.group_item_match_result, match.name))
            }

            // A text message that is blank but has a payload is described as an attachment, with
            // actor or sender wording. It is appended without the unread style, so it keeps the
            // color inherited from the surrounding text.
            isEmpty && message.type == MessageType.Text && message.payload != null -> append(
                ctx.getString(
                    if (message.senderUserId == actor.userId) FoundationR.string.group_item_url_attachment_actor
                    else FoundationR.string.group_item_url_attachment,
                    username(item.lastChatMessageSender, actor.userId)
                )
            )

            else -> withStyle(style) {
                // The prefix rules: Welcome messages get none, a known sender gets their name, the
                // actor without a sender user gets "you", and any other case gets no prefix before
                // the trimmed text.
                when {
                    message.type == MessageType.Welcome -> Unit
                    item.lastChatMessageSender != null -> {
                        append(username(item.lastChatMessageSender, actor.userId))
                        append(": ")
                    }

                    message.senderUserId == actor.userId -> {
                        append(ctx.getString(FoundationR.string.default_username_you))
                        append(": ")
                    }
                }
                append(message.trimmedText)
            }
        }
    }
}

/**
 * Centered call to action with a headline, a subline and a button that opens group creation. It is
 * shown at the foot of the list when there are no room suggestions.
 */
@Composable
fun CreateGroupBanner(modifier: Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.groups_create_banner_headline),
            modifier = Modifier.padding(
                start = 15.dp,
                end = 15.dp,
                top = 20.dp,
            ),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle1,
            textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource(R.string.groups_create_banner_subline),
            modifier = Modifier.padding(
                start = 15.dp,
                end = 15.dp,
            ),
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.caption,
            textAlign = TextAlign.Center,
        )
        // Navigation is looked up from Koin's GlobalContext when the button is clicked. If no Koin
        // context has been started, getOrNull returns null and the click does nothing.
        EloButton(
            onClick = {
                GlobalContext.getOrNull()?.get<EloNavigation>()?.navigate(ScreenName.CreateGroup)
            },
            modifier = Modifier.padding(top = 20.dp, bottom = 20.dp),
        ) {
            Text(
                text = stringResource(R.string.groups_create_banner_button),
                modifier = Modifier.padding(horizontal = 0.dp),
                style = EloTheme.typography.bodyBold,
            )
        }
    }
}
