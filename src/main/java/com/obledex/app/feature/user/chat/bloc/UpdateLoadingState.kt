package com.obledex.app.feature.user.chat.bloc

// Runs the callback only while the state is still loading, otherwise yields null.
internal suspend inline fun <T> UserChatState.updateLoadingState(
    crossinline callback: suspend UserChatState.Loading.() -> T,
): T? = (this as? UserChatState.Loading)?.callback()
