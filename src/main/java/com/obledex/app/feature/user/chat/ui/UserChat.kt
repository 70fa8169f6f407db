package com.obledex.app.feature.user.chat.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.feature.user.chat.bloc.UserChatBloc

/**
 * The user chat screen: the current screen's UserChatBloc drawn by a UserChatView.
 */
@Composable
fun UserChat() {
    val bloc = viewModel<UserChatBloc>()
    AndroidView(factory = { context -> UserChatView(context).apply { this.bloc = bloc } })
}
