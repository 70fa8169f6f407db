/*
 * Builds a UserNotFound state that carries over the current state's userId.
 */
package com.obledex.app.feature.user.chat.bloc

internal suspend fun UserChatState.userNotFound() =
    UserChatState.UserNotFound(userId = userId)
