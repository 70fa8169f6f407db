/*
 * Holds fixed composable lambdas for the start-voice-chat dialog: a title and a message built from
 * string resources, which are resolved on every composition.
 */
package com.obledex.app.voicechat.ui.startvoicechat

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.dialog.DialogMessage
import com.obledex.app.compose.ui.dialog.DialogTitle
import com.obledex.app.domain.voicechat.R

internal object ComposableSingletonsStartVoiceChatUi {

    val headline: @Composable () -> Unit = {
        DialogTitle(
            stringResource(R.string.start_voice_chat_headline)
        )
    }

    /**
     * The message joins two resources with a blank line between them, so the second appears as its
     * own paragraph.
     */
    val description: @Composable () -> Unit = {
        DialogMessage(
            "${stringResource(R.string.start_voice_chat_description)}\n\n${
            stringResource(
                R.string.start_voice_chat_description_elo_plus
            )
            }"
        )
    }
}
