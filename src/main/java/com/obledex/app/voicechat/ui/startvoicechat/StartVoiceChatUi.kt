/*
 * Renders the dialog bodies for voice chat. One prompts the user to start or join a chat and shows
 * its participants. One points the user toward a subscription, and one reports an error or a
 * missing permission. Every user choice goes back only as a StartVoiceChatViewModel.Event through
 * the onEvent callback, and each click lambda is remembered against the values it captures.
 * JoinChannel passes the same voiceChat and switchChannel values down to StartVoiceChatButtons and
 * VoiceChatUsers, so the title, texts, button labels and avatar dimming stay consistent.
 * VoiceChatUsers draws one VoiceChatUser per user, plus placeholder avatars for the open seats of
 * a MatchOffer.
 */
package com.obledex.app.voicechat.ui.startvoicechat

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.DialogMessage
import com.obledex.app.compose.ui.dialog.DialogTitle
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.user.User
import com.obledex.app.domain.voicechat.R
import com.obledex.app.ui.assets.R as ObledexAssetsR
import com.obledex.app.ui.foundation.R as FoundationR
import com.obledex.app.voicechat.domain.model.VoiceChat

/**
 * Builds the start-or-join dialog. A non-null voiceChat means an existing chat to join, so it
 * selects the join headline, the join message, the Reject action and the join label. Null means a
 * new chat is started. switchChannel adds a trailing hint, dims every avatar and takes priority
 * for the main button label. busy only crossfades the button area into a spinner.
 */
@Composable
fun JoinChannel(
    actorUser: User,
    users: List<User>,
    voiceChat: VoiceChat?,
    matchInput: MatchInput?,
    onEvent: (StartVoiceChatViewModel.Event) -> Unit,
    busy: Boolean = false,
    switchChannel: Boolean = true
) {
    DialogContent(
        title = {
            DialogTitle(
                stringResource(
                    if (voiceChat != null) {
                        R.string.join_voice_chat_headline
                    } else {
                        R.string.start_voice_chat_headline
                    }
                )
            )
        },
        message = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Starting a new chat while switching channels only shows the switch hint below
                if (voiceChat != null || !switchChannel) {
                    // The when is checked top to bottom, so a MatchOffer only picks its own text
                    // when no chat exists yet. With a chat, the creator is found by matching
                    // creatorId against users. If no user matches, the unknown-username string is
                    // put into the join message instead.
                    DialogMessage(
                        text = when {
                            voiceChat == null && matchInput is MatchOffer ->
                                stringResource(R.string.start_voice_chat_description_match_offer)

                            voiceChat != null ->
                                (users.firstOrNull { it.userId == voiceChat.creatorId }?.username
                                    ?: stringResource(FoundationR.string.default_username_unknown))
                                    .let { stringResource(R.string.join_voice_chat_message, it) }

                            else ->
                                stringResource(R.string.start_voice_chat_description)
                        },
                        Modifier.align(Alignment.Start)
                    )
                }

                // The participant row is drawn in every branch, whether joining, starting or
                // switching.
                VoiceChatUsers(
                    actorUser = actorUser,
                    users = users,
                    voiceChat = voiceChat,
                    matchInput = matchInput,
                    switchChannel = switchChannel,
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 20.dp)
                )

                // When switching, this hint follows the participants. Its wording depends on
                // whether an existing chat is being joined or a new one started.
                if (switchChannel) {
                    DialogMessage(
                        text = if (voiceChat != null) {
                            stringResource(R.string.join_voice_chat_message_switch_channel)
                        } else {
                            stringResource(R.string.start_voice_chat_description_other_channel)
                        },
                        Modifier.align(Alignment.Start)
                    )
                }
            }
        },
        buttons = {
            Crossfade(modifier = Modifier.fillMaxWidth(), targetState = busy, label = "Busy") {
                // While busy, the buttons are replaced by a spinner in a full-width box of fixed
                // 70dp height. The spinner uses the current content colour.
                if (it) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(70.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            Modifier.size(24.dp),
                            color = LocalContentColor.current,
                            strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth
                        )
                    }
                } else {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        StartVoiceChatButtons(
                            onEvent,
                            busy,
                            switchChannel,
                            voiceChat
                        )
                    }
                }
            }
        }
    )
}

/**
 * Declared on ColumnScope so both buttons can call align; the caller must place it inside a
 * Column.
 */
@Composable
private fun ColumnScope.StartVoiceChatButtons(
    onEvent: (StartVoiceChatViewModel.Event) -> Unit,
    busy: Boolean,
    switchChannel: Boolean,
    voiceChat: VoiceChat?
) {
    // The primary button sends StartVoiceChat in every case: starting, joining or switching. Only
    // its colours and label differ.
    EloButton(
        onClick = remember(onEvent) {
            {
                onEvent(StartVoiceChatViewModel.Event.StartVoiceChat)
            }
        },
        modifier = with(this) {
            Modifier.align(Alignment.CenterHorizontally)
        },
        spinning = busy,
        colors = if (switchChannel) {
            // When switching, the label is drawn in contentColor. Otherwise it uses onlineColor,
            // and both cases share the baseColor background.
            EloButtonDefaults.buttonColors(
                contentColor = EloTheme.colors.contentColor,
                backgroundColor = EloTheme.colors.baseColor
            )
        } else {
            EloButtonDefaults.buttonColors(
                contentColor = EloTheme.colors.onlineColor,
                backgroundColor = EloTheme.colors.baseColor
            )
        }
    ) {
        Icon(painterResource(ObledexAssetsR.drawable.icon_headphones), null)
        Text(
            stringResource(
                when {
                    // switchChannel is checked first, so the switch label wins even when voiceChat
                    // is non-null. Only without switching does an existing chat give the join
                    // label.
                    switchChannel ->
                        R.string.voice_chat_switch_channel_button

                    voiceChat != null ->
                        R.string.voice_chat_join

                    else ->
                        R.string.start_voice_chat_button
                }
            ),
            modifier = Modifier.padding(start = 4.dp)
        )
    }
    // The secondary button sends Reject when a chat exists, which declines that chat, and Close
    // otherwise. The lambda is remembered by voiceChat as well as onEvent. Without that key, a
    // lambda created while voiceChat was null would keep sending Close after a chat appears.
    EloTextButton(
        onClick = remember(voiceChat, onEvent) {
            {
                onEvent(
                    if (voiceChat != null) {
                        StartVoiceChatViewModel.Event.Reject
                    } else {
                        StartVoiceChatViewModel.Event.Close
                    }
                )
            }
        },
        text = stringResource(
            if (voiceChat != null) {
                R.string.voice_chat_not_now
            } else {
                R.string.start_voice_chat_back_button
            }
        ),
        color = EloTheme.colors.secondaryColor,
        modifier = with(this) {
            Modifier
                .align(Alignment.CenterHorizontally)
        }.padding(top = 6.dp)
    )
}

/**
 * Lays out participant cells in a 252dp-wide FlowRow. With 60dp cells and 30dp gaps, three cells
 * fit per row (3×60 + 2×30 = 240dp); a fourth would need 330dp and wraps to the next row with 6dp
 * vertical spacing.
 */
@Composable
private fun VoiceChatUsers(
    actorUser: User,
    users: List<User>,
    voiceChat: VoiceChat?,
    matchInput: MatchInput?,
    switchChannel: Boolean,
    modifier: Modifier = Modifier
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(30.dp, Alignment.CenterHorizontally),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        modifier = modifier.width(252.dp)
    ) {
        // A cell is marked as the actor only when its userId equals actorUser's userId.
        for (user in users) {
            VoiceChatUser(
                voiceChat = voiceChat,
                switchChannel = switchChannel,
                user = user,
                isActor = actorUser.userId == user.userId,
                modifier = Modifier.width(60.dp)
            )
        }
        if (matchInput is MatchOffer) {
            // Open seats are maxPlayerCount minus the users shown. For example, a maximum of 4
            // with 2 users gives 2 placeholders. When users already reach or exceed the maximum,
            // the value is zero or negative, the range is empty and no placeholder is drawn.
            val placeholders = matchInput.maxPlayerCount - users.size
            for (i in 0 until placeholders) {
                VoiceChatUser(
                    voiceChat = voiceChat,
                    switchChannel = switchChannel,
                    user = User(
                        nickname = stringResource(R.string.start_voice_chat_match_offer_username),
                        avatarURL = "file:///android_asset/avatars/placeholder.png"
                    ),
                    isActor = false,
                    modifier = Modifier.width(60.dp)
                )
            }
        }
    }
}

/**
 * Draws one participant: an avatar with an optional state badge above a username badge. voiceChat
 * and switchChannel control how strongly the avatar is shown.
 */
@Composable
private fun VoiceChatUser(
    voiceChat: VoiceChat?,
    switchChannel: Boolean,
    user: User,
    isActor: Boolean,
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
    ) {
        // state is null when there is no chat or when the chat has no entry for this userId.
        // Placeholders fall into this case through whatever userId User gives them.
        val state = voiceChat?.user(user.userId)?.state
        // The avatar is drawn at half opacity when switching channels, or when a chat exists and
        // this user is not Active (Rejected, or no entry). Without a chat and without switching,
        // every avatar is fully opaque.
        UserAvatar(
            user = user,
            modifier = Modifier
                .size(58.dp)
                .alpha(
                    alpha = if (switchChannel
                        || (voiceChat != null && state != VoiceChat.UserState.Active)
                    ) {
                        0.5f
                    } else {
                        1f
                    }
                )
        ) {
            // Only Active (microphone) and Rejected (close) get a badge. Any other state,
            // including null, draws no icon.
            val icon = when (state) {
                VoiceChat.UserState.Active -> ObledexAssetsR.drawable.icon_mic
                VoiceChat.UserState.Rejected -> ObledexAssetsR.drawable.icon_close
                else -> null
            }

            // The badge sits at the avatar's bottom-end corner on a 20dp circle filled with
            // baseColor. The icon is inset 1dp and tinted neutralColor for Rejected and
            // contentColor otherwise.
            if (icon != null) {
                Icon(
                    painter = painterResource(icon),
                    contentDescription = null,
                    tint = when (state) {
                        VoiceChat.UserState.Rejected -> EloTheme.colors.neutralColor
                        else -> EloTheme.colors.contentColor
                    },
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(20.dp)
                        .background(EloTheme.colors.baseColor, CircleShape)
                        .padding(1.dp)
                )
            }
        }
        // The name is drawn in baseColor on a contentColor badge. Its online status comes from
        // LocalOnlineStatus's current value, looked up by userId.
        UsernameRow(
            user = user,
            modifier = Modifier
                .background(EloTheme.colors.contentColor, shape = EloShapes.badge)
                .padding(horizontal = 6.dp),
            null,
            onlineStatus = LocalOnlineStatus.current.value[user.userId],
            isActor = isActor,
            contentColor = EloTheme.colors.baseColor,
            textStyle = EloTheme.typography.overlineBold
        )
    }
}

/**
 * A prompt shown instead of the start dialog. Learn more sends GotoSubscription with premium
 * button colours, and the back text button sends Close.
 */
@Composable
fun ActorNotEloPlus(
    onEvent: (StartVoiceChatViewModel.Event) -> Unit
) {
    DialogContent(
        title = {
            DialogTitle(
                text = stringResource(R.string.start_voice_chat_headline)
            )
        },
        message = {
            DialogMessage(
                text = stringResource(R.string.start_voice_chat_description_elo_plus)
            )
        },
        buttons = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.fillMaxWidth()
            ) {
                EloButton(
                    text = stringResource(R.string.start_voice_chat_learn_more_button),
                    onClick = remember(onEvent) {
                        {
                            onEvent(StartVoiceChatViewModel.Event.GotoSubscription)
                        }
                    },
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    colors = EloButtonDefaults.premiumButtonColors()
                )
                EloTextButton(
                    onClick = remember(onEvent) {
                        {
                            onEvent(StartVoiceChatViewModel.Event.Close)
                        }
                    },
                    text = stringResource(R.string.start_voice_chat_back_button),
                    color = EloTheme.colors.secondaryColor,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 6.dp)
                )
            }
        }
    )
}

/**
 * One dialog serves two failures. missingPermission switches the title, the message, the button
 * label and the single button's event together: GotoAppSettings when a permission is missing,
 * Close for any other error.
 */
@Composable
fun StartVoiceChatError(
    missingPermission: Boolean,
    onEvent: (StartVoiceChatViewModel.Event) -> Unit
) {
    DialogContent(
        title = {
            DialogTitle(
                text = stringResource(
                    if (missingPermission) {
                        R.string.start_voice_chat_missing_permission_title
                    } else {
                        R.string.start_voice_chat_error_title
                    }
                )
            )
        },
        message = {
            DialogMessage(
                text = stringResource(
                    if (missingPermission) {
                        R.string.start_voice_chat_missing_permission_message
                    } else {
                        R.string.start_voice_chat_error_message
                    }
                )
            )
        },
        buttons = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.fillMaxWidth()
            ) {
                EloButton(
                    text = stringResource(
                        if (missingPermission) {
                            R.string.start_voice_chat_missing_permission_button
                        } else {
                            FoundationR.string.button_label_ok
                        }
                    ),
                    onClick = remember(onEvent, missingPermission) {
                        {
                            onEvent(
                                if (missingPermission) {
                                    StartVoiceChatViewModel.Event.GotoAppSettings
                                } else {
                                    StartVoiceChatViewModel.Event.Close
                                }
                            )
                        }
                    },
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    colors = EloButtonDefaults.gradientButtonColors()
                )
            }
        }
    )
}
