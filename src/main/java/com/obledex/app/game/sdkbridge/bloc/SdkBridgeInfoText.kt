/*
 * Styled text with optional inline content and a level, defaulting to Regular with no inline
 * content.
 */
package com.obledex.app.game.sdkbridge.bloc

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.ui.text.AnnotatedString

data class SdkBridgeInfoText(
    val text: AnnotatedString,
    val inlineContent: Map<String, InlineTextContent> = emptyMap(),
    val level: Level = Level.Regular
) {

    enum class Level {
        Regular,
        Hint,
        Notification;

        companion object {
            /**
             * Exact, case-sensitive match; any other name, such as "Hint", yields null instead of
             * throwing as valueOf would.
             */
            fun valueOfSdkName(name: String): Level? = when (name) {
                "notification" -> Notification
                "hint" -> Hint
                "regular" -> Regular
                else -> null
            }
        }
    }
}
