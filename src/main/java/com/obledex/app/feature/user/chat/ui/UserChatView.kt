/*
 * Renders a one-to-one chat screen from a UserChatState supplied through a bloc-backed Compose
 * view. Content wraps everything in theme, window-inset, keyboard-inset and chat-theme providers,
 * then stacks a toolbar over a body chosen by the state's subtype. Chat events raised in the body
 * are wrapped in UserChatEvent.HandleChatEvent and added to the bloc. When no bloc is attached,
 * the safe call drops them.
 */
package com.obledex.app.feature.user.chat.ui

import android.content.Context
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.ui.ChatUiConfig
import com.obledex.app.chat.ui.DirectChatDisabled
import com.obledex.app.chat.ui.DirectChatEmptyState
import com.obledex.app.chat.ui.ChatUi
import com.obledex.app.chat.ui.ProvideChatTheme
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.LocalKeyboardInsets
import com.obledex.app.compose.ui.ProvideKeyboardInsets
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.chat.bloc.UserChatEvent
import com.obledex.app.feature.user.chat.bloc.UserChatState
import com.google.accompanist.insets.ProvideWindowInsets

/**
 * Inherits onEvent and bloc from AbstractBlocComposeView and uses them below.
 */
public class UserChatView(
    context: Context,
) : AbstractBlocComposeView<UserChatState, UserChatEvent>(context) {

    @Composable
    override fun Content(state: UserChatState) {
        // LocalKeyboardInsets is read inside ProvideKeyboardInsets, so that provider has to stay
        // an ancestor of the read.
        EloTheme {
            ProvideWindowInsets {
                ProvideKeyboardInsets {
                    ProvideChatTheme {
                        val density = LocalDensity.current
                        val imeInsets = LocalKeyboardInsets.current
                        // The inset top is converted from pixels to dp with the current density,
                        // so 825 px at density 2.75 targets 300 dp. tween() then eases the padding
                        // toward each new target instead of jumping.
                        val animatedInsets by animateDpAsState(
                            targetValue = density.run { imeInsets.top.toDp() },
                            animationSpec = tween()
                        )
                        // Keeps the content above the keyboard as it animates in and out
                        Column(
                            modifier = Modifier
                                .padding(bottom = animatedInsets)
                                .background(EloTheme.colors.neutralLightColor.copy(alpha = 0.3f)),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // Both values are null while state.user is null, and the toolbar
                            // receives them that way.
                            val user = state.user
                            val headerTitle = state.user?.title
                            // These counts exist only on Loaded. For Loading, Disabled and
                            // UserNotFound the safe cast gives null.
                            val activeMatchCount = (state as? UserChatState.Loaded)?.activeMatchCount
                            val actorIsActiveCount = (state as? UserChatState.Loaded)?.actorIsActiveCount

                            // Online status is looked up by state.userId in the onlineStatus map.
                            // If the map has no entry for that id, the toolbar gets null.
                            UserChatToolbar(
                                user,
                                headerTitle,
                                state.onlineStatus[state.userId],
                                activeMatchCount,
                                actorIsActiveCount,
                                onEvent,
                            )

                            // weight(1f) gives the body all the height the toolbar leaves free in
                            // the column.
                            ChatContent(
                                state = state,
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxWidth()
                            )
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun ChatContent(
        state: UserChatState,
        modifier: Modifier = Modifier,
    ) {
        when (state) {
            is UserChatState.Loading -> Loading(modifier)

            is UserChatState.Disabled -> {
                DirectChatDisabled(
                    actor = state.actor,
                    user = state.user,
                    modifier = modifier,
                )
            }

            is UserChatState.UserNotFound -> {
                // The Box fills the area given by the caller's modifier. align(Center) on the
                // empty state overrides the TopStart default for that child.
                Box(
                    modifier = modifier,
                    contentAlignment = Alignment.TopStart,
                ) {
                    EmptyStateView(
                        stringResource(R.string.user_chat_not_found_headline),
                        null,
                        EloEmptyStateUris.search,
                        Modifier.align(Alignment.Center)
                    )
                }
            }

            is UserChatState.Loaded -> {
                // remember has no keys here, so the config is built once while the Loaded branch
                // stays in composition. Its composable lambda resolves user inside the scope
                // ChatUiConfig provides, not from the outer state.
                val ui = remember {
                    ChatUiConfig<UserChatState.Loaded>({
                        val username = user.username
                        // The key is the view itself, so the handler survives recomposition and is
                        // replaced only for a different view instance.
                        val onEvent: (ChatEvent) -> Unit = remember(this@UserChatView) {
                            { chatEvent: ChatEvent ->
                                bloc?.add(UserChatEvent.HandleChatEvent(chatEvent))
                            }
                        }
                        DirectChatEmptyState(
                            username = username,
                            onEvent = onEvent,
                        )
                    })
                }
                val chat = state.chat
                // Here this is also the UserChatView. This handler forwards events to the bloc in
                // the same way as the one given to the empty state.
                val onEvent: (ChatEvent) -> Unit = remember(this) {
                    { chatEvent: ChatEvent ->
                        bloc?.add(UserChatEvent.HandleChatEvent(chatEvent))
                    }
                }
                // ChatUi receives the Loaded state, its chat, the remembered config and the
                // forwarding handler.
                ChatUi(
                    state,
                    chat,
                    ui,
                    onEvent,
                    Modifier.fillMaxSize(),
                )
            }
        }
    }
}
