/*
 * Renders the loaded state of a chat screen in Compose. It shows either a reversed lazy list of
 * chat items, with "new" and date dividers between them, or a centered empty state when there are
 * no items. Pulling down requests older messages. ChatLoaded chooses between the two paths and
 * shares one indices map between the IndexedLazyColumn and ChatMatchOffers, so both can turn item
 * keys into list positions. The populated path auto-scrolls once per unread id and sends an
 * acknowledge event whenever the unread id or the lifecycle state changes while resumed. Mention
 * suggestions write a username into the shared text field state and report it through events.
 */
package com.obledex.app.chat.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.chat.R
import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.chat.model.ActorsTurnItem
import com.obledex.app.chat.model.ChatFriendshipItem
import com.obledex.app.chat.model.ChatItem
import com.obledex.app.chat.model.ChatMemberItem
import com.obledex.app.chat.model.ChatMessageItem
import com.obledex.app.chat.model.MemberInvitedItem
import com.obledex.app.chat.model.MemberJoinedItem
import com.obledex.app.chat.model.PlayerQuitItem
import com.obledex.app.chat.model.UserSuggestion
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserTitle
import com.obledex.app.compose.ui.lazylist.IndexedLazyColumn
import com.obledex.app.compose.ui.navigation.LocalLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.isSameYear
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.isYesterday
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.ui.foundation.R as FoundationR

import kotlinx.coroutines.CoroutineScope

import org.threeten.bp.ZonedDateTime

/**
 * Lists mention suggestions on a surface whose top corners alone are rounded, keyed by userId, so
 * each userId may appear only once in the list because lazy keys must be unique. Tapping a row
 * inserts that user through addUserReference.
 */
@Composable
fun UserSuggestions(
    messageState: MutableState<TextFieldValue>,
    userSuggestions: List<UserSuggestion>,
    onEvent: (ChatEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    EloSurface(
        modifier = modifier
            .padding(horizontal = 48.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(
            topStart = 9.dp,
            topEnd = 9.dp,
            bottomEnd = 0.dp,
            bottomStart = 0.dp
        ),
        color = EloTheme.colors.baseColor,
        elevation = 10.dp
    ) {
        LazyColumn(modifier = modifier.fillMaxWidth()) {
            itemsIndexed(
                items = userSuggestions,
                key = { _, item -> item.user.userId }
            ) { _, item ->
                UserSuggestion(
                    suggestion = item,
                    onClick = {
                        addUserReference(
                            messageState = messageState,
                            user = item.user,
                            onEvent = onEvent
                        )
                    }
                )
            }
        }
    }
}

/**
 * Inserts the username followed by a space into the current text field value, then reports and
 * stores the result. When addReference yields null, nothing is sent and the field keeps its old
 * value.
 */
private fun addUserReference(
    messageState: MutableState<TextFieldValue>,
    user: User,
    onEvent: (ChatEvent) -> Unit,
) {
    // addReference's result is destructured into the updated TextFieldValue and an index, which is
    // passed with the user in the AddUserReference event.
    messageState.value.addReference(
        "${user.username} "
    )?.let { (tfv, i) ->
        onEvent(ChatEvent.AddUserReference(i, user))
        // The reference event with its index is sent before the text update. Handlers therefore
        // learn about the reference before they receive the text that contains it; the local state
        // is written last.
        onEvent(ChatEvent.MessageTextUpdated(tfv))
        messageState.value = tfv
    }
}

/**
 * Top-level loaded chat view. It wires pull-to-refresh to the older-messages cursor, picks the
 * empty or populated list, and overlays match offers and the loading indicator. listState and
 * scope default to remembered instances but can be supplied by the caller to share scrolling.
 */
@Composable
fun ChatLoaded(
    state: ChatState.Loaded,
    onEvent: (ChatEvent) -> Unit,
    messageState: MutableState<TextFieldValue>,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    readOnly: Boolean = false,
    emptyState: (@Composable () -> Unit)? = null,
    chatInfo: (@Composable () -> Unit)? = null,
) {
    // Key-to-index map remembered for the whole life of this composable, not per chat.
    // IndexedLazyColumn fills it, and ChatMatchOffers and the auto-scroll effect read it. On the
    // empty path nothing refreshes it.
    val indices = remember { mutableMapOf<Any, Int>() }
    val isLoadingOlder = state.isLoadingOlderMessages
    // refreshing mirrors isLoadingOlderMessages. onRefresh sends LoadOlderMessages carrying the
    // cursor only when one exists; a null cursor makes the pull a no-op.
    val refreshState = rememberPullRefreshState(
        refreshing = isLoadingOlder,
        onRefresh = { state.loadOlderMessages?.let { onEvent(ChatEvent.LoadOlderMessages(it)) } }
    )

    // The pull gesture is enabled only while there is an older-messages cursor.
    Box(
        modifier = modifier.pullRefresh(refreshState, enabled = state.loadOlderMessages != null)
    ) {
        // The empty state is still placed in a LazyColumn so the pull gesture, which reacts to
        // nested scrolling, has a scrollable child to listen to.
        if (state.items.isEmpty()) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 24.dp),
                verticalArrangement = Arrangement.Center
            ) {
                item(key = "empty_state") {
                    ChatEmptyState(
                        modifier = Modifier.fillMaxWidth(),
                        chatPartner = state.chatPartner,
                        actor = state.actor,
                        emptyState = emptyState,
                        readOnly = readOnly,
                        messages = state.items,
                        chat = state.chat,
                        onEvent = onEvent
                    )
                }
            }
        } else {
            ChatLoadedInternal(
                state = state,
                onEvent = onEvent,
                modifier = Modifier.fillMaxSize(),
                listState = listState,
                indices = indices,
                messageState = messageState,
                readOnly = readOnly,
                chatInfo = chatInfo
            )
        }

        // Match offers are drawn only when writing is allowed. They get the same listState and
        // indices so they can scroll to item positions through scope.
        if (!readOnly) {
            ChatMatchOffers(
                actor = state.actor,
                messages = state.items,
                state = listState,
                indices = indices,
                scope = scope,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .fillMaxHeight()
            )
        }

        // Declared last in the Box so the indicator is drawn above both the list and the offers.
        LoaderOlderMessagesIndicator(
            refreshing = state.isLoadingOlderMessages,
            state = refreshState,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}

/**
 * Populated chat list. It decides where the "new" divider goes, lays out the items in reverse,
 * auto-scrolls toward unread messages, and acknowledges them while the screen is resumed.
 */
@Composable
private fun ChatLoadedInternal(
    state: ChatState.Loaded,
    onEvent: (ChatEvent) -> Unit,
    modifier: Modifier = Modifier,
    listState: LazyListState,
    indices: MutableMap<Any, Int>,
    messageState: MutableState<TextFieldValue>,
    readOnly: Boolean = false,
    chatInfo: (@Composable () -> Unit)? = null,
) {
    val chat = state.chat
    val messages = state.items

    // Computed once per chat id. It is true when read-only or when the chat has no readTime yet,
    // and later readTime changes within the same chat do not alter it.
    val updateTime = remember(chat.chatId) { readOnly || chat.readTime == null }
    val futureUnreadId =
        remember(chat.chatId) { if (readOnly) null else state.unreadId }
    // Height in pixels of the list. It stays null until the first layout, and the auto-scroll
    // effect waits for it.
    val contentHeight = remember { mutableStateOf<Int?>(null) }

    // Id of the item that the "new" divider is placed next to
    val newDividerId = remember(chat.chatId) {
        // No divider when updateTime is true, when there is no unread id, or when the unread id
        // belongs to a trailing ActorsTurnItem, which already draws its own labelled divider. For
        // example, a read-only chat always has updateTime true and therefore no divider.
        if (updateTime ||
            futureUnreadId == null || (messages.lastOrNull()?.id == futureUnreadId && messages.lastOrNull() is ActorsTurnItem)
        ) null else futureUnreadId
    }
    // Read on every recomposition and used as "now" by the date labels.
    val time = EloClock.now()

    IndexedLazyColumn(
        modifier = modifier
            .onGloballyPositioned { contentHeight.value = it.size.height },
        state = listState,
        indices = indices,
        contentPadding = PaddingValues(vertical = 24.dp),
        reverseLayout = true,
        content = {
            ChatLoadedInternalLazyList(
                state = state,
                items = messages,
                futureUnreadId = newDividerId,
                onEvent = onEvent,
                readOnly = readOnly,
                messageState = messageState,
                time = time,
                chatInfo = chatInfo
            )
        }
    )

    // Counts the auto-scroll attempts to unread messages
    var autoScrollTimes by remember { mutableIntStateOf(0) }
    // Remembers the last unread id handled, so each id triggers at most one attempt. It is set
    // before the index lookup, so an id whose key is not yet in indices is not retried for the
    // same id.
    var autoScrolled by remember { mutableStateOf<Any?>(null) }

    // Restarts when the unread id changes or when the list height is first measured or changes.
    LaunchedEffect(state.unreadId, contentHeight.value) {
        val contentHeightValue = contentHeight.value ?: return@LaunchedEffect
        val unreadId = (if (readOnly) null else state.unreadId) ?: return@LaunchedEffect
        if (autoScrolled == unreadId) return@LaunchedEffect
        autoScrolled = unreadId
        val unreadIdIndex =
            indices[unreadId] ?: return@LaunchedEffect
        // Counts the ids that resolved to an index, including those whose scroll is skipped on the
        // next line.
        autoScrollTimes += 1
        // Scrolling is skipped when the first visible item is partly scrolled.
        if (listState.firstVisibleItemScrollOffset != 0) return@LaunchedEffect
        // The first resolved id jumps instantly to the "new_divider" item when it exists, falling
        // back to the message itself. Later ids animate to the message.
        if (autoScrollTimes == 1) {
            val dividerIndex = indices["new_divider"] ?: unreadIdIndex
            listState.scrollToItem(dividerIndex, scrollOffset = 0)
        } else {
            listState.animateScrollToItem(unreadIdIndex, scrollOffset = 0)
        }
        // Offsets the final position by half the measured height. For example, a height of 1600 px
        // gives scrollBy(-800f), so the target is not left at the list's start edge.
        listState.scrollBy(-contentHeightValue * 0.5f)
    }

    // Acknowledges messages whenever the unread id or the lifecycle state changes while the state
    // is Resumed. Returning to the foreground therefore acknowledges again.
    val lifecycle = LocalLifecycle.current
    val lifecycleState by lifecycle.collectAsState(lifecycle.currentState)
    LaunchedEffect(state.unreadId, lifecycleState) {
        if (lifecycleState == EloLifecycle.State.Resumed) {
            onEvent(ChatEvent.AcknowledgeMessages())
        }
    }
}

/**
 * Emits the lazy items. Because the layout is reversed, the first emitted item sits at the bottom.
 * The order is: optional first-time actions, then each message from newest to oldest followed by
 * its dividers, and finally the language and chat info at the top.
 */
private fun LazyListScope.ChatLoadedInternalLazyList(
    state: ChatState.Loaded,
    items: List<ChatItem>,
    futureUnreadId: Any?,
    onEvent: (ChatEvent) -> Unit,
    readOnly: Boolean = false,
    messageState: MutableState<TextFieldValue>,
    time: ZonedDateTime,
    chatInfo: (@Composable () -> Unit)? = null,
) {
    // Emitted first, so it appears below the newest message.
    if (state.withFirstTimeUserActions && state.chatPartner != null) {
        item(key = "first_time_user_actions") {
            ChatFirstTimeUserActions(
                chatPartner = state.chatPartner,
                modifier = Modifier.padding(vertical = 12.dp)
            )
        }
    }
    // Items are emitted in reverse order; with reverseLayout = true
    // the first emitted item is placed at the bottom of the column.
    items.reversed().forEachIndexed { index, message ->
        item(key = message.id) {
            ChatItem(
                item = message,
                actor = state.actor,
                onEvent = onEvent,
                readOnly = readOnly,
                linksAllowed = state.chatConfig.linksAllowed,
                withEloTeamBadge = state.chatConfig.withEloTeamBadge,
                actorAction = state.actorAction,
                messageState = messageState
            )
        }
        val messageTime = message.timestamp.toZonedDateTime()
        // For reversed position index, the current message is items[size-1-index], so
        // items[size-index-2] is the one sent just before it. With size 3, index 0 compares
        // items[2] with items[1]; index 2 reaches items[-1], gets null, and the oldest message
        // always gets a date divider.
        val prevMessageTime = items.getOrNull(items.size - index - 2)?.timestamp?.toZonedDateTime()
        // Emitted after its message, so it appears above it. The constant key "new_divider" is
        // what the auto-scroll effect looks up in indices.
        if (message.id == futureUnreadId) {
            item(key = "new_divider") {
                NewDivider()
            }
        }
        // isToday with the message time serves as a same-day check. A divider is added above a
        // message whenever the earlier message fell on a different day.
        if (prevMessageTime == null || !prevMessageTime.isToday(messageTime)) {
            item(key = "date_divider{${messageTime.toEpochSecond()}}") {
                DateDivider(sentTime = messageTime, now = time)
            }
        }
    }
    // Emitted after all messages, so the language row and chat info appear above the oldest
    // message.
    if (state.chatPartner != null) {
        item(key = "chat_language") {
            ChatLanguage(
                actor = state.actor,
                user = state.chatPartner,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp, vertical = 6.dp)
            )
        }
    }
    chatInfo?.let {
        item(key = "chat_info") {
            it()
        }
    }
}

/**
 * Content of the empty chat: the language row when there is a partner, the caller's empty content
 * centered below it, and message acknowledgement unless read-only. The acknowledgement emits no
 * UI.
 */
@Composable
private fun ChatEmptyState(
    modifier: Modifier,
    chatPartner: User?,
    actor: User,
    emptyState: (@Composable () -> Unit)?,
    readOnly: Boolean,
    messages: List<ChatItem>,
    chat: Chat,
    onEvent: (ChatEvent) -> Unit,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (chatPartner != null) {
            ChatLanguage(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp, vertical = 12.dp),
                actor = actor,
                user = chatPartner
            )
        }
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            if (emptyState != null) {
                emptyState()
            }
        }
    }
    if (!readOnly) {
        AcknowledgeMessages(
            messages = messages,
            chat = chat,
            onEvent = onEvent
        )
    }
}

@Composable
private fun AcknowledgeMessages(
    messages: List<ChatItem>,
    chat: Chat,
    onEvent: (ChatEvent) -> Unit,
    logger: Logger? = null,
) {
    // Sends an acknowledgement whenever the message count, updateTime or fedTime changes. The only
    // call in this file passes no logger, so the debug line runs only for callers that supply one.
    LaunchedEffect(messages.size, chat.updateTime, chat.fedTime) {
        if (logger != null) {
            logger.debug { "acknowledging messages" }
        }
        onEvent(ChatEvent.AcknowledgeMessages(null))
    }
}

/**
 * Chooses the composable for one chat item. ActorsTurnItem becomes a labelled divider, a
 * congratulation in a direct chat becomes ChatCongratulation, and the other known types render by
 * type. Any other type renders nothing.
 */
@Composable
private fun ChatItem(
    item: ChatItem,
    actor: User,
    onEvent: (ChatEvent) -> Unit,
    linksAllowed: Int,
    withEloTeamBadge: Boolean = false,
    readOnly: Boolean = false,
    actorAction: ChatState.ActorAction?,
    messageState: MutableState<TextFieldValue>,
) {
    if (item is ActorsTurnItem) {
        NewDivider(
            modifier = Modifier.padding(vertical = 12.dp),
            label = stringResource(R.string.chat_actors_turn)
        )
        return
    }
    val modifier = Modifier.padding(vertical = 6.dp)
    // Only the first message of the group is checked. If its payload is not a Congratulation or
    // the chat is not direct, the item falls through to ChatMessage below.
    if (item is ChatMessageItem && item.messages.first().type == MessageType.Congratulation) {
        val congratulationPayload = item.messages.first().payload as? ChatMessagePayload.Congratulation
        val chatId = item.messages.first().chatId
        if (congratulationPayload != null && chatId is ChatId.Direct) {
            ChatCongratulation(
                actor,
                congratulationPayload.user,
                congratulationPayload,
                item.senderUserId == actor.userId,
                modifier.padding(horizontal = 15.dp)
            )
            return
        }
    }
    when {
        // Type checks run in this order, so an item is handled by the first branch it matches.
        item is ChatFriendshipItem -> ChatFriendship(
            actor = actor,
            item = item,
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp)
        )
        item is ChatMessageItem -> ChatMessage(
            item = item,
            actor = actor,
            onEvent = onEvent,
            linksAllowed = linksAllowed,
            withEloTeamBadge = withEloTeamBadge,
            actorAction = actorAction,
            messageState = messageState,
            readOnly = readOnly
        )
        // These member and quit types go to a ChatItem overload that takes a content slot, with
        // the same vertical padding for each.
        item is ChatMemberItem -> ChatItem(
            modifier = modifier,
            item = item,
            actor = actor,
            onEvent = onEvent,
            withEloTeamBadge = withEloTeamBadge
        ) { ChatMember(item = item, actor = actor) }
        item is MemberJoinedItem -> ChatItem(
            modifier = modifier,
            item = item,
            actor = actor,
            onEvent = onEvent,
            withEloTeamBadge = withEloTeamBadge
        ) { ChatMemberJoined(item = item, actor = actor) }
        item is MemberInvitedItem -> ChatItem(
            modifier = modifier,
            item = item,
            actor = actor,
            onEvent = onEvent,
            withEloTeamBadge = withEloTeamBadge
        ) { ChatMemberInvited(item = item, actor = actor) }
        item is PlayerQuitItem -> ChatItem(
            modifier = modifier,
            item = item,
            actor = actor,
            onEvent = onEvent,
            withEloTeamBadge = withEloTeamBadge
        ) { PlayerQuit(item = item, actor = actor) }
        else -> Unit
    }
}

/**
 * A tappable "load older messages" row. The tap sends the event with the cursor and crossfades to
 * a spinner. The clicked flag is keyed to the cursor, so a new cursor value brings the text back.
 */
@Composable
private fun LoadOlderMessages(
    loadOlderMessages: Long,
    onEvent: (ChatEvent) -> Unit,
) {
    val clicked = remember(loadOlderMessages) { mutableStateOf(false) }
    Crossfade(
        targetState = clicked.value,
        label = "Load Older Messages"
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            contentAlignment = Alignment.Center
        ) {
            val color = LocalChatColors.current.content
            if (!it) {
                Text(
                    text = stringResource(R.string.chat_load_older_messages),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(
                            onClick = {
                                onEvent(ChatEvent.LoadOlderMessages(loadOlderMessages))
                                clicked.value = true
                            }
                        )
                        .padding(vertical = 12.dp),
                    color = color.copy(alpha = 0.5f),
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.overline
                )
            } else {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = color.copy(alpha = 0.5f),
                    strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth
                )
            }
        }
    }
}

/**
 * Horizontal rule with content in the middle. The two 4 dp lines at 10% alpha have equal weights,
 * so they share the remaining width and keep the content centered.
 */
@Composable
private fun ChatDivider(
    color: Color = LocalChatColors.current.content,
    content: @Composable () -> Unit,
) {
    Row(
        modifier = Modifier.padding(start = 15.dp, top = 15.dp, end = 15.dp, bottom = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val lineColor = color.copy(alpha = 0.1f)
        Box(
            modifier = Modifier
                .weight(1f)
                .height(4.dp)
                .background(
                    color = lineColor,
                    shape = ChatDefaults.dateDividerStart
                )
        )

        content()

        Box(
            modifier = Modifier
                .weight(1f)
                .height(4.dp)
                .background(
                    color = lineColor,
                    shape = ChatDefaults.dateDividerEnd
                )
        )
    }
}

/**
 * Divider in the link color with a default "new" label. ActorsTurnItem passes its own label, and
 * the modifier applies to the text rather than the row.
 */
@Composable
private fun NewDivider(
    modifier: Modifier = Modifier,
    label: String = stringResource(R.string.chat_new_divider)
) {
    val color = LocalChatColors.current.linkColor
    ChatDivider(color = color) {
        Text(
            modifier = modifier.padding(horizontal = 6.dp),
            text = label,
            color = color,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.overline
        )
    }
}

@Composable
private fun DateDivider(
    sentTime: ZonedDateTime,
    now: ZonedDateTime,
) {
    // Labels are chosen in this order: today, yesterday, a date with the year when the year
    // differs from now, otherwise a date without the year. The formatted strings receive the time
    // in milliseconds, epoch seconds times 1000.
    val label = when {
        sentTime.isToday(now) ->
            stringResource(FoundationR.string.elapsed_time_today)
        sentTime.isYesterday(now) -> stringResource(FoundationR.string.elapsed_time_yesterday)
        !sentTime.isSameYear(now) -> stringResource(
            R.string.chat_date_divider_with_year,
            sentTime.toEpochSecond() * 1000
        )
        else -> stringResource(
            R.string.chat_date_divider,
            sentTime.toEpochSecond() * 1000
        )
    }
    ChatDivider {
        Text(
            modifier = Modifier.padding(horizontal = 6.dp),
            text = label,
            color = LocalChatColors.current.content.copy(alpha = 0.5f),
            textAlign = TextAlign.Center,
            style = EloTheme.typography.overline
        )
    }
}

/**
 * One suggestion row: the avatar, the username, and the title only when it is non-null. The
 * clickable turns off its own indication, and the ripple is attached through the shared
 * interaction source before the padding, so it covers the whole padded row.
 */
@Composable
internal fun UserSuggestion(
    suggestion: UserSuggestion,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = onClick
            )
            .indication(interactionSource, ripple())
            .padding(horizontal = 15.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(
            url = suggestion.user.avatarURL,
            modifier = Modifier.size(35.dp)
        )
        Text(
            text = suggestion.user.username,
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle1,
            modifier = Modifier.padding(start = 20.dp)
        )
        suggestion.user.title?.let {
            UserTitle(
                title = it,
                modifier = Modifier.padding(start = 8.dp)
            )
        }
    }
}
