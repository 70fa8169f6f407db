/*
 * Builds the top bar of a user chat screen and turns every tap in it into a UserChatEvent passed
 * to onEvent. The back, profile and open-games buttons emit their event directly. The delete
 * button goes through a remembered boolean that rememberDeleteChatHistory creates and
 * DeleteChatHistory reads. The button sets it true, the dialog sets it false on dismiss or on
 * either button, and only the confirm button emits HandleChatEvent wrapping
 * ChatEvent.DeleteChatHistory.
 */
package com.obledex.app.feature.user.chat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.OpenGamesButton
import com.obledex.app.compose.ui.Toolbar
import com.obledex.app.compose.ui.UserTitle
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserTitle
import com.obledex.app.feature.user.chat.bloc.UserChatEvent
import com.obledex.app.ui.assets.R

/**
 * The inputs are nullable so the toolbar can draw before data arrives. A null user leaves the
 * centre content empty, and a null activeMatchCount hides the open-games button, while the back,
 * delete and profile buttons always show.
 */
@Composable
public fun UserChatToolbar(
    user: User?,
    title: UserTitle?,
    onlineStatus: OnlineStatus?,
    activeMatchCount: Int?,
    actorIsActiveCount: Int?,
    onEvent: (UserChatEvent) -> Unit,
) {
    Toolbar(
        content = {
            if (user != null) {
                // FlowRow lets the title wrap onto a second line under the username when both do
                // not fit in the width left between the leading and trailing slots.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(space = 6.dp, alignment = Alignment.Start),
                    verticalArrangement = Arrangement.Center,
                ) {
                    UsernameRow(
                        user = user,
                        onlineStatus = onlineStatus,
                        textStyle = EloTheme.typography.subtitle1
                    )

                    // Without a title, only the username row is drawn.
                    if (title != null) {
                        UserTitle(
                            title = title,
                            modifier = Modifier.height(20.dp),
                            textStyle = EloTheme.typography.button,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        },
        leading = {
            EloIconButton(
                painter = painterResource(R.drawable.icon_arrow_back),
                Color.Unspecified,
                onClick = remember(onEvent) { { onEvent(UserChatEvent.GoBack) } },
                tint = EloTheme.colors.contentColor
            )
        },
        trailing = {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(space = 6.dp)
            ) {
                // Calling this composes the dialog at this spot in the trailing row and keeps its
                // state across recompositions of the toolbar. Moving the call changes where that
                // state lives.
                val deleteChatHistoryDialogState = rememberDeleteChatHistory(onEvent = onEvent)

                EloIconButton(
                    painter = painterResource(R.drawable.icon_delete),
                    Color.Unspecified,
                    onClick = remember(deleteChatHistoryDialogState) {
                        {
                            // Flipping the shared state is enough to show the dialog, because
                            // DeleteChatHistory reads the same MutableState and recomposes when it
                            // changes.
                            deleteChatHistoryDialogState.value = true
                        }
                    },
                    tint = EloTheme.colors.contentColor,
                    iconSize = 24.dp,
                )

                // The count decides whether the button exists, and a missing actor count falls
                // back to zero. For example, activeMatchCount 3 with actorIsActiveCount null shows
                // the button with 3 and 0.
                activeMatchCount?.let {
                    OpenGamesButton(
                        activeMatchCount = activeMatchCount,
                        actorIsActiveCount = actorIsActiveCount ?: 0,
                        onClick = remember(onEvent) { { onEvent(UserChatEvent.ShowOpenGames) } }
                    )
                }

                EloIconButton(
                    painter = painterResource(R.drawable.icon_person_online),
                    Color.Unspecified,
                    onClick = remember(onEvent) { { onEvent(UserChatEvent.GotoProfile) } },
                    tint = EloTheme.colors.contentColor,
                    iconSize = 24.dp,
                )
            }
        }
    )
}

// The confirmation dialog is shown while the returned state is true.
@Composable
private fun rememberDeleteChatHistory(
    onEvent: (UserChatEvent) -> Unit,
): MutableState<Boolean> {
    // The flag starts false, so the dialog stays hidden until the delete button sets it.
    val deleteChatHistoryDialogState = remember { mutableStateOf(false) }

    // The dialog is composed before the state is returned, so it observes the same instance the
    // caller will later set to true.
    DeleteChatHistory(deleteChatHistoryDialogState, onEvent)

    return deleteChatHistoryDialogState
}

/**
 * Draws the delete confirmation only while dialogState is true. Any outcome closes it.
 */
@Composable
private fun DeleteChatHistory(
    dialogState: MutableState<Boolean>,
    onEvent: (UserChatEvent) -> Unit,
) {
    // Returning early here emits no dialog at all, rather than a hidden one.
    if (dialogState.value != true) return

    EloDialog(
        onDismissRequest = remember(dialogState) { { dialogState.value = false } },
        content = {
            val title = stringResource(com.obledex.app.feature.user.R.string.user_chat_delete_chat_history_title)
            val text = stringResource(com.obledex.app.feature.user.R.string.user_chat_delete_chat_history_message)
            val confirmText = stringResource(com.obledex.app.feature.user.R.string.user_chat_delete_chat_history_delete)
            val confirmButtonColor = EloTheme.colors.warningColor2
            val dismissText = stringResource(com.obledex.app.ui.foundation.R.string.button_label_cancel)

            DialogContent(
                title = title,
                message = text,
                negativeButton = dismissText,
                positiveButton = confirmText,
                positiveButtonColor = confirmButtonColor,
                onClick = remember(dialogState, onEvent) {
                    { wasConfirmClick: Boolean ->
                        dialogState.value = false

                        // The flag is cleared before this check, so the dialog closes on both
                        // buttons. Only a confirm click sends the delete request on to the chat
                        // logic.
                        if (wasConfirmClick) {
                            onEvent(UserChatEvent.HandleChatEvent(
                                chatEvent = ChatEvent.DeleteChatHistory
                            ))
                        }
                    }
                },
            )
        }
    )
}
