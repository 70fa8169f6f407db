/*
 * Holds chat colors and the content text style as Compose snapshot state, so composables that read
 * a property recompose when it is reassigned. Two lookups pick a color by sender id. One fixed
 * pair of ids gets a fixed color and another pair gets eloContent. Any other id, including null,
 * falls back to a property.
 */
package com.obledex.app.chat.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

class ChatColors {

    /**
     * Used for message content when no custom color has been specified explicitly or for a specific message.
     */
    var content: Color by mutableStateOf(Color.White)

    var eloContent: Color by mutableStateOf(Color.White)

    var linkColor by mutableStateOf(Color.White)

    var eloTeamBadgeColor by mutableStateOf(Color.Black)

    var contentTextStyle by mutableStateOf(TextStyle.Default)

    fun contentColor(messageSender: String?): Color {
        // For example, a null sender matches no branch and returns content.
        return when (messageSender) {
            "jznWYx39mT", "TcqSUILDD4" -> Color(0xFF4FBC1E) // green
            "dWQhDdQGb4", "PWYAePtInf" -> eloContent
            else -> content // default to content color
        }
    }

    /**
     * This shares its name with the eloTeamBadgeColor property, which only the else branch
     * returns. Both id branches match contentColor.
     */
    fun eloTeamBadgeColor(messageSender: String?): Color {
        return when (messageSender) {
            "jznWYx39mT", "TcqSUILDD4" -> Color(0xFF4FBC1E) // green
            "dWQhDdQGb4", "PWYAePtInf" -> eloContent
            else -> eloTeamBadgeColor // default to badge color
        }
    }
    var actorReferenceForegroundColor by mutableStateOf(Color.Unspecified)

    var actorReferenceBackgroundColor by mutableStateOf(Color.Unspecified)

    var userReferenceBackgroundColor by mutableStateOf(Color.Unspecified)

    /**
     * Both reaction color pairs start as Unspecified until they are assigned.
     */
    var userMessageReactionColors by mutableStateOf(
        ChatMessageReactionColors(
            Color.Unspecified,
            Color.Unspecified,
        )
    )

    var actorMessageReactionColors by mutableStateOf(
        ChatMessageReactionColors(
            Color.Unspecified,
            Color.Unspecified,
        )
    )

}
