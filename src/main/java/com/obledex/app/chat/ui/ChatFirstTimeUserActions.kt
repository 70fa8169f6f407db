/*
 * Shows a panel of safety actions under a chat with a partner: a divider, a centered headline, a
 * subline naming the partner, and a row with a block button and a report button. The side padding
 * of the texts and the row depends on the window width class. Blocking runs the injected
 * BlockUserUseCase in a coroutine and uses two remembered flags: one drives the busy indicator and
 * the other swaps the block button for a confirmation text. Reporting does not run anything here;
 * it navigates to the report screen with the partner's id.
 */
package com.obledex.app.chat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.material.Divider
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.chat.R
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.OutlinedButton
import com.obledex.app.compose.ui.WindowWidthSizeClass
import com.obledex.app.compose.ui.animation.Crossfade
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.ReportUserArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.domain.usecases.BlockUserUseCase

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * Takes the partner whose username fills the subline and whose userId is sent to the block call
 * and the report screen. The block state lives only in this composition.
 */
@Suppress("LongMethod")
@Composable
internal fun ChatFirstTimeUserActions(
    chatPartner: User,
    modifier: Modifier = Modifier,
) {
    //region Variables
    val windowSizeClass = LocalWindowSizeClass.current
    // Medium windows get 70dp and Expanded windows 90dp. Every other width class falls back to
    // 30dp, so a compact phone gets 30dp on each side.
    val sidePadding = when (windowSizeClass.widthSizeClass) {
        WindowWidthSizeClass.Medium -> 70.dp
        WindowWidthSizeClass.Expanded -> 90.dp
        else -> 30.dp
    }

    // Used only by the report button to open the report screen.
    val navigation = koinInject<EloNavigation>()
    //endregion

    Column(
        modifier
            .fillMaxWidth()
            .padding(bottom = 15.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Uses the chat content color at 30% alpha to set the panel apart from what sits above it.
        Divider(
            color = LocalChatColors.current.content.copy(alpha = .3f),
        )

        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp)
                .padding(horizontal = sidePadding),
            color = LocalChatColors.current.content,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.button,
            text = stringResource(
                id = R.string.chat_first_time_user_actions_headline,
            ),
        )

        // The partner's username is passed as the format argument of the subline string.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = sidePadding),
            color = LocalChatColors.current.content.copy(alpha = .7f),
            textAlign = TextAlign.Center,
            style = EloTheme.typography.caption,
            text = stringResource(
                id = R.string.chat_first_time_user_actions_subline,
                chatPartner.username,
            ),
        )

        // The two horizontal paddings add up. In a compact window the buttons are inset 30 + 15 =
        // 45dp on each side, deeper than the texts above.
        Row(
            Modifier
                .padding(top = 12.dp)
                .padding(horizontal = sidePadding)
                .padding(horizontal = 15.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Held with remember and not rememberSaveable, so a configuration change resets it to
            // false. Nothing here sets it back to false once it becomes true.
            val isUserBlocked = remember { mutableStateOf(false) }
            val isBusy = remember { mutableStateOf(false) }
            // Tied to this composition, so leaving the screen cancels a block call that is still
            // running.
            val coroutineScope = rememberCoroutineScope()
            val blockUserUseCase = koinInject<BlockUserUseCase>()

            // Weight 1f splits the row width evenly with the report button. Crossfade animates the
            // swap from button to confirmation when the block flag changes.
            Crossfade(
                targetState = isUserBlocked.value,
                modifier = Modifier
                    .weight(1f)
                    .height(IntrinsicSize.Min),
            ) { userIsBlocked ->
                when (userIsBlocked) {
                    true -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            modifier = Modifier.fillMaxWidth(),
                            color = LocalChatColors.current.linkColor,
                            textAlign = TextAlign.Center,
                            style = EloTheme.typography.body2,
                            text = stringResource(id = R.string.chat_first_time_user_actions_blocked),
                        )
                    }
                    else -> OutlinedButton(
                        onClick = {
                            isBusy.value = true
                            coroutineScope.launch {
                                // Only a successful result flips the panel to the blocked
                                // confirmation. A failure leaves the flag false, so the button
                                // stays and the user can tap it again.
                                isUserBlocked.value = blockUserUseCase.invoke(chatPartner.userId).isSuccess
                                // Cleared after both outcomes so the button's label comes back
                                // after a failed attempt.
                                isBusy.value = false
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        color = LocalChatColors.current.content,
                    ) {
                        // Receives the busy flag and the button's current content color, and wraps
                        // the block label.
                        BusyIndicator(
                            busy = isBusy.value,
                            color = LocalContentColor.current,
                        ) {
                            Text(
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Center,
                                text = stringResource(id = R.string.chat_block_partner),
                            )
                        }
                    }
                }
            }

            // Takes the other half of the row width. It has no busy or result state, because the
            // report flow happens on the screen it navigates to.
            OutlinedButton(
                onClick = {
                    navigation.navigate(ScreenName.ReportUser, ReportUserArgs(chatPartner.userId))
                },
                modifier = Modifier.weight(1f),
                color = LocalChatColors.current.content,
                content = {
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.CenterVertically),
                        textAlign = TextAlign.Center,
                        text = stringResource(id = R.string.chat_report_partner),
                    )
                },
            )
        }
    }
}
