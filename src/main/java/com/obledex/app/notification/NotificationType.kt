/*
 * Lists the kinds of notification: chat message, new match, match move.
 */
package com.obledex.app.notification

enum class NotificationType {
    ChatMessage,
    NewMatch,
    MatchMove
}
