/*
 * Renders the group chat screen: GroupChat resolves a GroupChatBloc, collects its state and stacks
 * a toolbar above GroupChatContent, which switches on the state type. For a loaded state the
 * content builds a ChatUiConfig whose slot lambdas draw the empty state, the invitation link and
 * the actor bookmarks, and hands the rest to ChatUi. Generic ChatEvent values from ChatUi are
 * wrapped in GroupChatEvent.HandleChatEvent, so every user action returns to the bloc through the
 * same bloc::add callback. GroupSendMessageHint and GroupSendMessageDisabled each pick at most one
 * italic caption for the composer from the loaded state and the typed text.
 */
package com.obledex.app.feature.groups.ui.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.domain.Linkify
import com.obledex.app.chat.ui.ChatUi
import com.obledex.app.chat.ui.ChatUiConfig
import com.obledex.app.chat.ui.ProvideChatTheme
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.application.AppConfiguration
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.PublicGroupType
import com.obledex.app.core.business.group.publicGroupType
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.ui.chat.bloc.GroupChatBloc
import com.obledex.app.feature.groups.ui.chat.bloc.GroupChatEvent
import com.obledex.app.feature.groups.ui.chat.bloc.GroupChatState
import com.obledex.app.feature.groups.ui.ui.GroupInvitationLink
import org.koin.core.context.GlobalContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Composable
fun GroupChat() {
    // Empty argument list spread into getViewModel, so the bloc is requested without extra
    // constructor parameters.
    val parameters = arrayOf<Any?>()
    // Navigation is pulled from the global Koin container rather than passed in.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    val bloc = remember(parameters) {
        // Fall back to the view model of the screen currently on top of the navigator
        val viewModel = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws with the current screen name when neither the composition local nor the top
        // screen supplies a view model.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A screen whose own view model is the bloc uses it directly; any other view model must be
        // a NavigationViewModel, or the cast throws.
        if (viewModel is GroupChatBloc) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(GroupChatBloc::class, *parameters)
        }
    }
    // Seeding with currentState makes the first frame show the bloc's present state instead of
    // waiting for an emission.
    val state = bloc.collectAsState(bloc.currentState).value

    ProvideChatTheme {
        ProvideOnlineStatus {
            Column(
                modifier = Modifier
                    .imePadding()
                    .background(EloTheme.colors.neutralLightColor.copy(alpha = 0.3f)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Non-loaded states give the toolbar a null user and language, while the group is
                // always read from the state.
                val loaded = state as? GroupChatState.Loaded
                GroupChatToolbar(
                    loaded?.actorUser,
                    state.group,
                    loaded?.language,
                    bloc::add
                )
                // weight(1f) lets the chat take all height left under the toolbar.
                GroupChatContent(
                    state,
                    Modifier.weight(1f),
                    bloc::add
                )
            }
        }
    }
}

/**
 * Chooses a spinner, a disabled notice or the full chat from the state subtype; events from the
 * chat flow out through onEvent.
 */
@Composable
fun GroupChatContent(
    state: GroupChatState,
    modifier: Modifier = Modifier,
    onEvent: (GroupChatEvent) -> Unit = { }
) {
    // Any state subtype not listed draws nothing.
    when (state) {
        is GroupChatState.Loading -> {
            Loading(modifier = modifier)
        }

        is GroupChatState.Disabled -> {
            GroupChatDisabled(modifier)
        }

        is GroupChatState.Loaded -> {
            // This is rebuilt only when sendMessageVisible changes. Its lambdas keep the
            // values from the composition that built it.
            val config = remember(state.isSendMessageVisible) {
                ChatUiConfig<GroupChatState.Loaded>(
                    emptyState = {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Inside Column, this is the ColumnScope, so the labelled
                            // this@ChatUiConfig below reaches the loaded state the slot was called
                            // with.
                            GroupChatEmptyState()
                            GroupChatInfo(
                                loaded = this@ChatUiConfig,
                                onEvent = onEvent
                            )
                        }
                    },

                    chatInfo = {
                        GroupChatInfo(
                            loaded = this,
                            onEvent = onEvent
                        )
                    },

                    sendMessageBelow = {
                        GroupChatActorBookmarks(
                            loaded = this,
                            onEvent = onEvent
                        )
                    },

                    sendMessageHint = groupSendMessageHintContent,

                    sendMessageDisabled = groupSendMessageDisabledContent,

                    sendMessageVisible = state.isSendMessageVisible
                )
            }
            // Remembered on onEvent so ChatUi gets the same wrapper lambda across recompositions
            // while the callback is unchanged.
            val eventFactory = remember(onEvent) { { event: ChatEvent -> onEvent(GroupChatEvent.HandleChatEvent(event)) } }
            ChatUi(
                state = state,
                chatState = state.chat,
                uiConfig = config,
                onEvent = eventFactory,
                modifier = modifier,
                sendMessageEnabled = state.sendMessageEnabled,
            )
        }

        else -> { }
    }
}

/**
 * Shows the invitation link card for the loaded group; admin status and the reset busy flag come
 * from the state.
 */
@Composable
private fun GroupChatInfo(loaded: GroupChatState.Loaded, onEvent: (GroupChatEvent) -> Unit) {
    // Output still needs a non-null link: for a private group with no link the let below is
    // skipped and nothing is drawn.
    if (loaded.invitationLink != null || loaded.group.type == GroupType.Private) {
        loaded.invitationLink?.let { link ->
            val resetLink = remember(onEvent) { { onEvent(GroupChatEvent.ResetInvitationLink) } }
            GroupInvitationLink(
                isActorAdmin = loaded.isActorAdmin(),
                group = loaded.group,
                invitationLink = link,
                onResetInvitationLink = resetLink,
                modifier = Modifier
                    .padding(top = 20.dp)
                    .fillMaxWidth(),
                isBusy = loaded.busy == GroupChatState.Busy.ResettingInvitationLink,
                showGroupInvitation = true
            )
        }
    }
}

/**
 * Returns early and draws nothing when no hint case applies.
 */
@Composable
fun GroupSendMessageHint(loaded: GroupChatState.Loaded?, messageState: MutableState<TextFieldValue>) {
    // A missing state or chat config counts as zero links allowed, so the link warning applies.
    val linksAllowed = loaded?.chat?.chatConfig?.linksAllowed ?: 0
    val publicGroupType = loaded?.group?.publicGroupType
    val inlineContent = mutableMapOf<String, InlineTextContent>()
    val hintColor = EloTheme.colors.contentColor.copy(alpha = 0.7f)
    val context = LocalContext.current

    // Branches are tried in order: one message left beats the link warning, which beats the lobby
    // hint.
    val text: CharSequence = when {
        loaded?.hasOneMessageLeft == true -> buildAnnotatedString {
            append(stringResource(R.string.group_chat_room_one_message_left))
        }

        // Only scanned when links are not allowed; typing a link swaps the hint for the warning.
        linksAllowed == 0 && Linkify.findFirstLink(messageState.value.text, 7) != null ->
            stringResource(R.string.group_chat_links_not_allowed_hint)

        // The lobby feedback hint only shows while the composer is empty, so typing hides it.
        publicGroupType == PublicGroupType.Lobby && messageState.value.text.isEmpty() -> buildAnnotatedString {
            val iconSize = 16.sp
            val iconId = "icon"
            // A 16sp square placeholder, centred on the text line, reserves room for the feedback
            // icon tinted like the hint.
            inlineContent[iconId] =
                InlineTextContent(Placeholder(iconSize, iconSize, PlaceholderVerticalAlign.TextCenter)) {
                    Icon(
                        painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_feedback),
                        contentDescription = null,
                        tint = hintColor
                    )
                }
            // The hint text marks the icon position with ":icon:"
            val parts = context.getString(R.string.group_chat_lobby_feedback_hint).split(":icon:")
            // The string must contain the marker once; without it split yields one part and
            // parts[1] throws.
            append(parts[0])
            appendInlineContent(iconId)
            append(parts[1])
        }

        else -> null
    } ?: return

    // stringResource returns a plain String, which is wrapped here; annotated hints pass through
    // so their inline icon is kept.
    val annotatedText = text as? AnnotatedString ?: AnnotatedString(text.toString())
    Text(
        text = annotatedText,
        style = EloTheme.typography.caption,
        inlineContent = inlineContent,
        modifier = Modifier.padding(20.dp, 10.dp),
        color = hintColor,
        fontStyle = FontStyle.Italic
    )
}

/**
 * Explains why sending is blocked; nothing is drawn when sending is enabled or no reason matches.
 */
@Composable
fun GroupSendMessageDisabled(
    group: Group,
    sendMessageEnabled: Boolean,
    actorVerified: Boolean,
    limit: AppConfiguration.ChatPostLimit?
) {
    if (sendMessageEnabled) {
        return
    }
    val message = when {
        // An unverified actor in a public group takes precedence over the post limit message.
        group.publicGroupType != null && !actorVerified -> stringResource(R.string.group_chat_actor_not_verified)
        // The interval is shown in whole hours, truncated: 86400 seconds gives 24, 5400 gives 1.
        limit != null -> stringResource(
            R.string.group_chat_room_post_limit_reached,
            limit.limit,
            limit.limitIntervalInSeconds.toDuration(DurationUnit.SECONDS).inWholeHours
        )
        else -> return
    }
    Text(
        text = message,
        style = EloTheme.typography.caption.copy(lineBreak = LineBreak.Unspecified),
        modifier = Modifier.padding(horizontal = 20.dp),
        color = EloTheme.colors.contentColor.copy(alpha = 0.7f),
        fontStyle = FontStyle.Italic
    )
}

/**
 * Draws the actor's bookmarks under the composer with match and activity counts from the state.
 */
@Composable
private fun GroupChatActorBookmarks(loaded: GroupChatState.Loaded, onEvent: (GroupChatEvent) -> Unit) {
    // Bookmarks are hidden when absent or when the chat payload is not empty.
    val actorBookmarks = loaded.actorBookmarks?.takeIf { loaded.chat.payload.isEmpty }
    actorBookmarks?.let {
        ActorBookmarks(
            actorMatchOffer = loaded.actorMatchOffer,
            bookmarks = it,
            activeMatchCount = loaded.activeMatchCount,
            actorIsActiveCount = loaded.actorIsActiveCount,
            onEvent = onEvent,
            modifier = Modifier
                .padding(top = 6.dp, bottom = 4.dp)
                .fillMaxWidth(),
            group = loaded.group
        )
    }
}
