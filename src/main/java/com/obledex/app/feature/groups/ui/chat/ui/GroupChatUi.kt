/*
 * Builds the Compose pieces of a group chat screen: the toolbar with its heading, action buttons
 * and description banner, an empty-state image, the row of game bookmarks used to offer matches,
 * and a confirmation dialog for deleting chat history. Most user actions leave these composables
 * as GroupChatEvent values through the onEvent callback. The rankings and settings buttons call
 * EloNavigation directly, and the lobby feedback button goes through the global Koin container.
 * Dialog visibility is held in MutableState<Boolean> values: the owner sets them to true to open a
 * dialog, and the dialog sets them back to false when it closes.
 */
package com.obledex.app.feature.groups.ui.chat.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.compose.ui.BookmarkBadge
import com.obledex.app.compose.ui.CounterBadge
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.buttons.EloIconButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.GameOfTheWeekBadge
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.OpenGamesButton
import com.obledex.app.compose.ui.Toolbar
import com.obledex.app.compose.ui.ToolbarHeading
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.groups.rememberGroupOnlineCount
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.PublicGroupType
import com.obledex.app.core.business.group.publicGroupType
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.ui.chat.bloc.GroupChatEvent
import com.obledex.app.feature.groups.ui.chat.bloc.GroupChatState
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/**
 * Accepts null for every model input, so it can render before loading finishes; with a null group
 * the heading is empty, the background is solid and no trailing actions or description appear.
 * Trailing actions need both group and actorUser.
 */
@Composable
fun GroupChatToolbar(
    actorUser: User?,
    group: Group?,
    language: Language?,
    onEvent: (event: GroupChatEvent) -> Unit
) {
    // Public groups get a primary-to-secondary gradient and every other type gets a solid base
    // color; a null group is not Public, so it falls into the solid case.
    val brush = if (group?.type == GroupType.Public) {
        Brush.horizontalGradient(
            colors = listOf(EloTheme.colors.primaryColor, EloTheme.colors.secondaryColor)
        )
    } else {
        SolidColor(EloTheme.colors.baseColor)
    }
    // The colors are swapped for public groups: baseColor, the background for other types, becomes
    // the content color over the gradient.
    val contentColor = if (group?.type == GroupType.Public) {
        EloTheme.colors.baseColor
    } else {
        EloTheme.colors.contentColor
    }
    Toolbar(contentColor, brush) {
        Column(modifier = Modifier.fillMaxWidth()) {
            ToolbarHeading(
                leading = { GroupChatToolbarLeading(onEvent = onEvent) },
                trailing = {
                    if (group != null && actorUser != null) {
                        GroupChatToolbarTrailing(
                            user = actorUser,
                            group = group,
                            language = language,
                            onEvent = onEvent,
                        )
                    }
                },
                content = {
                group?.let { g ->
                    val display = when (g.publicGroupType) {
                        // Lobby and Newbie groups always show fixed localized headlines and ignore
                        // the group name. Other groups use their name; when it is null, a public
                        // group whose id starts with "tournament:" shows the tournament headline
                        // and anything else shows an empty string.
                        PublicGroupType.Lobby -> stringResource(R.string.groups_lobby_headline)
                        PublicGroupType.Newbie -> stringResource(R.string.groups_newbie_headline)
                        else -> g.name ?: (
                            if (g.type == GroupType.Public && g.groupId.startsWith("tournament:"))
                                stringResource(R.string.group_chat_tournament_toolbar_headline)
                            else ""
                        )
                    }
                    Column {
                        Text(
                            text = display,
                            style = EloTheme.typography.h6,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // Member count without invitees, shown for private and beta groups only
                        val memberCount = g.members.count { it.role != MemberRole.Invitee }
                        // A count of zero hides the caption even for private groups; memberCount
                        // is passed twice, once to choose the plural form and once as the format
                        // argument.
                        if (memberCount > 0 && (g.type == GroupType.Private || g.type == GroupType.Beta)) {
                            Text(
                                text = LocalContext.current.resources.getQuantityString(
                                    R.plurals.group_chat_members,
                                    memberCount,
                                    memberCount
                                ),
                                style = EloTheme.typography.caption
                            )
                        }
                    }
                }
            }
            )
            // A blank description is treated as missing. The banner shows only when a description
            // exists and isDescriptionDismissed is false; this composable never sets that flag, it
            // only emits DismissDescription.
            val description = group?.description?.takeIf { it.isNotBlank() }
            if (group != null && description != null && !group.isDescriptionDismissed) {
                Divider(
                    color = if (group.type == GroupType.Public) {
                        // A translucent base color is used on the public gradient and the neutral
                        // theme color on solid backgrounds.
                        EloTheme.colors.baseColor.copy(alpha = 0.4f)
                    } else {
                        EloTheme.colors.neutralColor
                    }
                )
                // Keyed on onEvent so GroupChatDescription gets the same lambda instance across
                // recompositions until the callback itself changes.
                val onDismiss: () -> Unit = remember(onEvent) {
                    { onEvent(GroupChatEvent.DismissDescription) }
                }
                GroupChatDescription(
                    description = description,
                    modifier = Modifier.padding(vertical = 15.dp),
                    onDismiss = onDismiss,
                )
            }
        }
    }
}

/**
 * Uses FlowRow so buttons wrap onto another line when the toolbar is narrow. Buttons depend on
 * group type: public non-lobby groups get a language flag, private and beta groups get rankings,
 * profile and settings, the lobby gets feedback, and public non-tournament groups get settings. A
 * public non-lobby, non-tournament group therefore shows both the flag and settings.
 */
@Composable
private fun GroupChatToolbarTrailing(
    user: User,
    group: Group,
    language: Language?,
    onEvent: (event: GroupChatEvent) -> Unit
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.Center
    ) {
        val publicGroupType = group.publicGroupType
        if (
            group.type == GroupType.Public &&
            publicGroupType != PublicGroupType.Lobby
        ) {
            // With a null language no flag button appears; a click only emits ChangeLanguage, and
            // choosing a language is left to whoever handles the event.
            language?.let { lang ->
                EloButton(
                    onClick = { onEvent(GroupChatEvent.ChangeLanguage) },
                    modifier = Modifier.size(36.dp),
                    elevation = null,
                    shape = CircleShape,
                    colors = EloButtonDefaults.buttonColors(
                        backgroundColor = Color.Unspecified,
                        contentColor = Color.Unspecified
                    ),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Image(
                        painter = rememberAsyncImagePainter(lang.flagUri),
                        contentDescription = lang.displayLanguage,
                        modifier = Modifier
                            .size(18.dp)
                            .clip(RoundedCornerShape(2.dp)),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
        if (group.type == GroupType.Private || group.type == GroupType.Beta) {
            // Resolved during composition and captured by the click lambdas below, so clicks do no
            // lookup of their own.
            val navigation = koinInject<EloNavigation>()
            // Only the first game id is used for rankings; a null or empty list hides the button
            // entirely.
            group.gameIds?.firstOrNull()?.let { gameId ->
                EloIconButton(
                    onClick = {
                        val args =
                            RankingsArgs(groupKey = group.key, gameId = gameId)
                        navigation.navigate(ScreenName.Rankings, args)
                    },
                ) {
                    Icon(
                        painter = painterResource(AssetsR.drawable.icon_statistics),
                        contentDescription = null,
                    )
                }
            }

            // User is non-null here because the caller only composes the trailing block when
            // actorUser is present.
            GroupChatProfileButton(
                user = user,
                group = group,
                onEvent = onEvent,
            )

            EloIconButton(
                onClick = {
                    navigation.navigate(ScreenName.GroupSettings, group.key)
                },
            ) {
                Icon(
                    painter = painterResource(AssetsR.drawable.icon_settings),
                    contentDescription = null,
                )
            }
        }
        // EloScreens is looked up from the root Koin scope at click time; if Koin has not been
        // started, getOrNull yields null and the click does nothing.
        if (group.publicGroupType == PublicGroupType.Lobby) {
            EloIconButton(
                painterResource(AssetsR.drawable.icon_feedback),
                Color.Unspecified,
                onClick = {
                    GlobalContext.getOrNull()?.let { koin ->
                        koin.scopeRegistry.rootScope.get<EloScreens>().gotoProvideFeedback()
                    }
                }
            )
        }
        // Uses the same "tournament:" prefix test as the headline fallback, so tournament chats
        // get no settings button.
        if (group.type == GroupType.Public && !group.groupId.startsWith("tournament:")) {
            // Injected again because the earlier navigation value only exists inside the
            // private/beta branch.
            val navigation = koinInject<EloNavigation>()
            EloIconButton(
                painterResource(AssetsR.drawable.icon_settings),
                Color.Unspecified,
                onClick = {
                    navigation.navigate(ScreenName.GroupSettings, group.key)
                }
            )
        }
    }
}

/**
 * Emits GoBack only; leaving the screen is up to the event handler.
 */
@Composable
private fun GroupChatToolbarLeading(
    onEvent: (event: GroupChatEvent) -> Unit
) {
    EloIconButton(
        painterResource(AssetsR.drawable.icon_arrow_back),
        Color.Unspecified,
        onClick = { onEvent(GroupChatEvent.GoBack) }
    )
}

@Composable
private fun GroupChatProfileButton(
    user: User?,
    group: Group,
    onEvent: (event: GroupChatEvent) -> Unit
) {
    val onlineStatus = LocalOnlineStatus.current
    // The current online status value is passed in, and the result is destructured into a count
    // and the badge color.
    val (onlineCount, badgeColor) = rememberGroupOnlineCount(user, group, onlineStatus.value)
    EloIconButton(
        onClick = { onEvent(GroupChatEvent.GotoDetails) },
    ) {
        Icon(
            painter = painterResource(AssetsR.drawable.icon_person_online),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = LocalContentColor.current,
        )
        // The badge appears only for a positive count with a known user; with zero online the
        // plain icon remains.
        if (onlineCount > 0 && user != null) {
            CounterBadge(
                count = onlineCount,
                color = badgeColor,
                borderColor = EloTheme.colors.baseColor,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 2.dp, bottom = 4.dp),
            )
        }
    }
}

/**
 * Shows a full-width image at a 2:1 aspect ratio, centered in whatever size the caller's modifier
 * gives it.
 */
@Composable
fun GroupChatEmptyState(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        EloImage(
            EloEmptyStateUris.turnbased,
            Modifier
                .fillMaxWidth()
                .aspectRatio(2f),
            null
        )
    }
}

@Composable
fun ActorBookmarks(
    actorMatchOffer: ChatMessagePayload.MatchOffer?,
    bookmarks: List<GroupChatState.Loaded.ActorBookmark>,
    activeMatchCount: Int,
    actorIsActiveCount: Int,
    onEvent: (event: GroupChatEvent) -> Unit,
    modifier: Modifier = Modifier,
    group: Group
) {
    // showDialog returns the visibility state: the help button and the left box set it to true,
    // and the dialog's own click sets it back to false. The offer passed in may be null.
    val showMatchOfferInfo = showDialog { dialog ->
        GroupChatMatchOfferInfo(
            offer = actorMatchOffer,
            group = group,
            onClick = { dialog.value = false },
        )
    }
    // A new offer can only be made while the actor has none pending; once one exists, every
    // bookmark and the game chooser are disabled.
    val offerIsCreatable = actorMatchOffer == null
    val screenWidth = LocalConfiguration.current.screenWidthDp
    // Room left beside the two side boxes, 56dp per bookmark icon
    val maxIcons = if (screenWidth != 0) (screenWidth - 2 * 68) / 56 else null
    // With screenWidthDp 0, maxIcons is null and every bookmark is shown. Example: 360dp gives
    // (360 - 136) / 56 = 4, so at most four bookmarks appear.
    val displayBookmarks = maxIcons?.let { bookmarks.limit(it) } ?: bookmarks

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
    ) {
        // The two side boxes both use weight 1, so they split the leftover width equally and keep
        // the bookmarks centered. The whole left box opens the match-offer info, as does the help
        // icon inside it.
        Box(
            modifier = Modifier
                .defaultMinSize(minWidth = 40.dp)
                .weight(1f)
                .clickable { showMatchOfferInfo.value = true },
            contentAlignment = Alignment.TopStart
        ) {
            EloIconButton(
                painterResource(AssetsR.drawable.icon_help),
                EloTheme.colors.baseColor,
                onClick = { showMatchOfferInfo.value = true },
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 15.dp, top = 0.dp)
                    .size(20.dp),
                iconSize = 20.dp,
                tint = EloTheme.colors.contentColor,
            )
        }
        // A bookmark is clickable only when both the actor and the bookmark allow it; when
        // disabled, clickable ignores taps and GameBookmarkIcon draws it at 30% alpha.
        displayBookmarks.forEach { bookmark ->
            val enabled = offerIsCreatable && bookmark.enabled
            val iconModifier = Modifier
                .size(50.dp)
                .clickable(enabled = enabled) {
                    onEvent(GroupChatEvent.OfferMatchClicked(bookmark.gamePackage))
                }
            GameBookmarkIcon(bookmark = bookmark, modifier = iconModifier, enabled = enabled)
        }
        // Private groups with no fixed games get an extra add button that asks for a game to be
        // chosen; it follows the same enabled rule and dimming as the bookmarks.
        if (group.type == GroupType.Private && group.gameIds.isNullOrEmpty()) {
            val enabled = offerIsCreatable
            val chooserModifier = Modifier
                .size(50.dp)
                .clickable(enabled = enabled) {
                    onEvent(GroupChatEvent.SelectGameForMatchOffer)
                }
            GameIcon(
                chooserModifier.then(if (enabled) Modifier else Modifier.alpha(0.3f)),
                EloShapes.badge
            ) {
                Icon(
                    painter = painterResource(AssetsR.drawable.icon_add),
                    contentDescription = null,
                )
            }
        }
        // The right box takes its space even when no matches are open, so the row stays symmetric;
        // the open-games button only appears for a positive active count.
        Box(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .defaultMinSize(minWidth = 40.dp)
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            if (activeMatchCount > 0) {
                OpenGamesButton(
                    activeMatchCount,
                    actorIsActiveCount,
                    { onEvent(GroupChatEvent.ShowOpenGames) },
                    Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 4.dp),
                    EloTheme.colors.baseColor,
                )
            }
        }
    }
}

/**
 * Remembers the visibility flag without keys and composes DeleteChatHistory on every call, so the
 * dialog belongs to the caller's tree and always gets the current onAction. The caller sets the
 * returned state to true to open it.
 */
@Composable
fun rememberDeleteChatHistory(onAction: () -> Unit)  = remember {
    mutableStateOf( false )
}.also() { show ->
    DeleteChatHistory(show, onAction)
}

@Composable
fun DeleteChatHistory(
    state: MutableState<Boolean>,
    onAction: () -> Unit,
) {
    // Nothing is composed while the flag is false, so the string lookups and the dialog are
    // skipped.
    if (!state.value) return
    val title = stringResource(R.string.group_chat_delete_chat_history_title)
    // Dismissing from outside only closes the dialog; onAction is not called.
    EloDialog(onDismissRequest = { state.value = false }) {
        DialogContent(
            title = title,
            message = stringResource(R.string.group_chat_delete_chat_history_message),
            negativeButton = stringResource(id = FoundationR.string.button_label_cancel),
            positiveButton = stringResource(id = R.string.group_chat_delete_chat_history_delete),
            positiveButtonColor = EloTheme.colors.warningColor2,
            onClick = { confirmed: Boolean ->
                state.value = false
                if (confirmed) {
                    // The flag is reset first, so the dialog closes on both buttons; onAction runs
                    // only after a positive confirmation.
                    onAction()
                }
            },
        )
    }
}

/**
 * Shows at most one badge: game of the week wins over favorite, and neither appears if both flags
 * are false.
 */
@Composable
private fun GameBookmarkIcon(
    bookmark: GroupChatState.Loaded.ActorBookmark,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // Alpha is appended after the caller's size and clickable modifiers; 0.3 when disabled matches
    // the dimming of the game chooser.
    GameIcon(
        bookmark.gamePackage.iconUrl,
        modifier.alpha(if (enabled) 1f else 0.3f),
        EloShapes.badge,
    ) {
        if (bookmark.isGameOfTheWeek) {
            // Shifted 3dp right and 3dp up so the badge overlaps the icon's top-end corner; the
            // favorite badge below uses the same offset.
            GameOfTheWeekBadge(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset((3).dp, (-3).dp)
            )
        } else if (bookmark.isFavorite) {
            BookmarkBadge(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset((3).dp, (-3).dp)
            )
        }
    }
}
