/*
 * Shows the voice chat settings panel. It resolves the settings view model, collects its state and
 * renders either a loading placeholder or the loaded layout. The loaded layout shows the chat's
 * elapsed time or a tappable active-match banner, then a grid of participants with status icons,
 * then mute and leave/end controls. Every user action is sent back to the view model as an event
 * through one onEvent callback. Online status for each participant comes from a composition local
 * provided around the content.
 */
package com.obledex.app.voicechat.ui.voicechatsettings

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.domain.voicechat.R
import com.obledex.app.voicechat.domain.model.ActiveVoiceChat
import com.obledex.app.voicechat.domain.model.VoiceChat
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import org.koin.core.context.GlobalContext

@Composable
internal fun VoiceChatSettings() {
    // Resolve the view model from the local provider or from the current screen.
    val parameters = emptyArray<Any?>()
    // The empty parameters array is forwarded as extra arguments when a child view model is
    // requested below.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val currentViewModel = LocalViewModel.current
    val viewModel = remember(parameters) {
        // The locally provided view model wins over the current screen's one; if both are null,
        // requireNotNull throws with the screen name in the message.
        val current = currentViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // When the resolved model is already the settings model it is used directly; otherwise it
        // must be a NavigationViewModel, and the cast throws if it is not.
        if (current is VoiceChatSettingsViewModel) {
            current
        } else {
            (current as NavigationViewModel).getViewModel(VoiceChatSettingsViewModel::class, *parameters)
        }
    }
    // Seeding with currentState lets the first frame render the model's present state instead of
    // waiting for the first emission.
    val state = viewModel.collectAsState(initial = viewModel.currentState).value

    CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
        ProvideOnlineStatus {
            when (val loaded = state) {
                // The minimum height keeps the panel from collapsing while data loads.
                VoiceChatSettingsViewModel.State.Loading -> Loading(Modifier.defaultMinSize(minHeight = 200.dp))
                is VoiceChatSettingsViewModel.State.Loaded -> VoiceChatSettingsLoaded(
                    loaded = loaded,
                    onEvent = viewModel::add,
                )
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun VoiceChatSettingsLoaded(
    loaded: VoiceChatSettingsViewModel.State.Loaded,
    onEvent: (VoiceChatSettingsViewModel.Event) -> Unit,
) {
    val voiceChat = loaded.voiceChat
    // The actor is alone in the chat, or is its only active participant.
    val isActorActiveOnly = remember(voiceChat) {
        val activeCount = loaded.voiceChat.users.count { it.state == VoiceChat.UserState.Active }
        if (loaded.voiceChat.users.size == 1) {
            true
        } else if (activeCount == 1) {
            loaded.voiceChat.user(loaded.actorUser.userId)?.state == VoiceChat.UserState.Active
        } else {
            false
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 30.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.voice_chat_settings_headline),
            style = EloTheme.typography.subtitle1,
        )

        // A null activeMatch shows the elapsed-time caption; a non-null one cross-fades to a
        // banner drawn in that match's colors.
        Crossfade(targetState = loaded.activeMatch, label = "ActiveMatch") { gp ->
            if (gp == null) {
                VoiceChatElapsedTime(loaded, loaded.voiceChat)
            } else {
                // The null indication turns off the press ripple on the banner tap.
                val interactionSource = remember { MutableInteractionSource() }
                Text(
                    text = stringResource(R.string.voice_chat_its_your_turn),
                    modifier = Modifier
                        .background(Color(gp.backgroundColor), TitleShape)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                        .clickable(interactionSource = interactionSource, indication = null) {
                            onEvent(VoiceChatSettingsViewModel.Event.ShowActiveMatch)
                        },
                    color = Color(gp.textColor),
                    style = EloTheme.typography.caption,
                    textAlign = TextAlign.Center,
                )
            }
        }

        FlowRow(
            modifier = Modifier.padding(top = 30.dp).width(300.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The loop runs over loaded.users, and each user's state is looked up in voiceChat by
            // id, so it is null for anyone missing there. Items are 80dp wide with 24dp gaps in a
            // 300dp row. Three fit per line (3×80 + 2×24 = 288), while four would need 392.
            loaded.users.forEach {
                VoiceChatUser(
                    actor = loaded.actorUser,
                    it,
                    loaded.voiceChat.user(it.userId)?.state,
                    loaded.activeVoiceChat,
                    Modifier.width(80.dp),
                )
            }
        }

        Row(
            modifier = Modifier.padding(top = 40.dp, bottom = 30.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Dialog visibility is local UI state. Dismissing or cancelling only hides the dialog;
            // confirming hides it and then sends LeaveVoiceChat.
            var showDialog by remember { mutableStateOf(false) }
            if (showDialog) {
                EloDialog(onDismissRequest = { showDialog = false }) {
                    LeaveVoiceChat(
                        isActorActiveOnly = isActorActiveOnly,
                        onCancel = { showDialog = false },
                        onClick = {
                            showDialog = false
                            onEvent(VoiceChatSettingsViewModel.Event.LeaveVoiceChat)
                        },
                    )
                }
            }

            // With no active voice chat the actor counts as unmuted and not speaking.
            val muted = loaded.activeVoiceChat?.isMuted(loaded.actorUser.userId) ?: false
            val speaking = loaded.activeVoiceChat?.activeSpeaker == loaded.actorUser.userId
            // For the tint, muted wins over speaking, and speaking wins over the default color.
            // Tapping sends Unmute while muted and Mute otherwise.
            EloIconButton(
                painter = painterResource(if (muted) com.obledex.app.ui.assets.R.drawable.icon_mic_off else com.obledex.app.ui.assets.R.drawable.icon_mic),
                background = EloTheme.colors.baseColor,
                tint = if (muted) EloTheme.colors.warningColor2 else if (speaking) EloTheme.colors.onlineColor else EloTheme.colors.contentColor,
                onClick = { onEvent(if (muted) VoiceChatSettingsViewModel.Event.Unmute else VoiceChatSettingsViewModel.Event.Mute) },
            )

            // The label reads "end" when the actor is the only active participant and "leave"
            // otherwise, and the button spins while the model is busy.
            EloButton(
                onClick = { showDialog = true },
                modifier = Modifier.padding(start = 24.dp),
                colors = EloButtonDefaults.buttonColors(backgroundColor = EloTheme.colors.baseColor, contentColor = EloTheme.colors.warningColor2),
                text = stringResource(if (isActorActiveOnly) R.string.voice_chat_end else R.string.voice_chat_leave),
                spinning = loaded.busy,
            )
        }
    }
}

@Composable
private fun VoiceChatElapsedTime(loaded: VoiceChatSettingsViewModel.State.Loaded, chat: VoiceChat) {
    // Refreshed every half second.
    val elapsedTime by produceState(
        EloClock.currentTimeMillis() - chat.creationDate.time,
        loaded.voiceChat.creationDate.time,
    ) {
        // The loop is effectively endless. It stops when the coroutine is cancelled as this
        // composable leaves composition.
        repeat(Int.MAX_VALUE) {
            delay(500.milliseconds)
            value = EloClock.currentTimeMillis() - chat.creationDate.time
        }
    }

    // Integer division truncates each part, and only minutes and seconds wrap. For example,
    // 3,725,000 ms gives 3725 s, which yields hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60 =
    // 5.
    val hours = elapsedTime / 1000 / 60 / 60
    val minutes = elapsedTime / 1000 / 60 % 60
    val seconds = elapsedTime / 1000 % 60

    // The format arguments are passed in the order hours, minutes, seconds.
    Text(text = stringResource(R.string.voice_chat_active_since, hours, minutes, seconds), color = EloTheme.colors.neutralColor, style = EloTheme.typography.caption)
}

@Composable
private fun VoiceChatUser(
    actor: User,
    user: User,
    state: VoiceChat.UserState?,
    chat: ActiveVoiceChat?,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The avatar is drawn at half opacity when there is no active chat, or when the user's
        // state is anything but Active, including null.
        val alpha = if (chat == null || state != VoiceChat.UserState.Active) 0.5f else 1f
        // With no active chat, both muted and offline are false.
        val muted = chat?.muted?.contains(user.userId) == true
        val offline = chat?.offline?.contains(user.userId) == true

        val interactionSource = remember { MutableInteractionSource() }
        UserAvatar(
            user = user,
            modifier = Modifier.size(58.dp).clickable(interactionSource = interactionSource, indication = null) {
                // getOrNull makes the tap a no-op if Koin has not been started. Tapping the
                // actor's own avatar opens the actor profile screen instead of the user profile
                // screen.
                GlobalContext.getOrNull()?.get<EloNavigation>()?.navigate(
                    if (actor.userId == user.userId) ScreenName.ActorProfile else ScreenName.UserProfile,
                    UserProfileArgs(user.userId),
                )
            },
            alpha = alpha,
            outerContent = {
                val icon = when {
                    // Rejected shows a close icon even though the user is not Active. Any other
                    // non-Active or null state shows no icon. For Active users, muted takes
                    // precedence over offline, and offline over the plain mic.
                    state == VoiceChat.UserState.Rejected -> com.obledex.app.ui.assets.R.drawable.icon_close
                    state != VoiceChat.UserState.Active -> null
                    muted -> com.obledex.app.ui.assets.R.drawable.icon_mic_off
                    offline -> com.obledex.app.ui.assets.R.drawable.icon_remove
                    else -> com.obledex.app.ui.assets.R.drawable.icon_mic
                }
                if (icon != null) {
                    // Muted gets the warning color, the active speaker gets the online color, and
                    // everyone else gets the content color; this also applies to the offline icon.
                    val tint = if (muted) EloTheme.colors.warningColor2 else if (chat?.activeSpeaker == user.userId) EloTheme.colors.onlineColor else EloTheme.colors.contentColor
                    // The icon sits at the avatar's bottom-end corner as a 20dp badge on a
                    // base-colored circle.
                    Icon(painter = painterResource(icon), contentDescription = null, modifier = Modifier.align(Alignment.BottomEnd).size(20.dp).background(EloTheme.colors.baseColor, CircleShape).padding(1.dp), tint = tint)
                }
            },
        )

        // The map is keyed by user id, and the value is null when the user has no entry.
        val onlineStatus = LocalOnlineStatus.current.value[user.userId]
        // The badge swaps the theme colors: the content color is the background and the base color
        // is the text.
        UsernameRow(
            user = user,
            modifier = Modifier.background(EloTheme.colors.contentColor, EloShapes.badge).padding(horizontal = 6.dp),
            onlineStatus = onlineStatus,
            isActor = actor.userId == user.userId,
            contentColor = EloTheme.colors.baseColor,
            textStyle = EloTheme.typography.overlineBold,
        )
    }
}

@Composable
private fun LeaveVoiceChat(isActorActiveOnly: Boolean, onCancel: () -> Unit, onClick: () -> Unit) {
    // The title and message switch between the end and leave wording on isActorActiveOnly, while
    // the confirm button always uses the leave label in the warning color.
    EloTheme {
        DialogContent(
            title = {
                Text(text = stringResource(id = if (isActorActiveOnly) R.string.end_voice_chat_title else R.string.leave_voice_chat_title), color = EloTheme.colors.contentColor, style = EloTheme.typography.subtitle1)
            },
            message = { Text(text = stringResource(id = if (isActorActiveOnly) R.string.end_voice_chat_message else R.string.leave_voice_chat_message), color = EloTheme.colors.neutralDarkColor, style = EloTheme.typography.body2) },
            negativeButton = { EloTextButton(onClick = onCancel, text = stringResource(id = com.obledex.app.ui.foundation.R.string.button_label_cancel), color = EloTheme.colors.secondaryColor) },
            positiveButton = { EloTextButton(onClick = onClick, text = stringResource(id = R.string.voice_chat_leave), color = EloTheme.colors.warningColor2) },
        )
    }
}
