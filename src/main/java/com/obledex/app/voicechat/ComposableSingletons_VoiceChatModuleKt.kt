/*
 * Holds two composable lambdas, one rendering StartVoiceChat and one rendering VoiceChatSettings,
 * as shared values built once.
 */
package com.obledex.app.voicechat

import androidx.compose.runtime.Composable
import com.obledex.app.voicechat.ui.startvoicechat.StartVoiceChat
import com.obledex.app.voicechat.ui.voicechatsettings.VoiceChatSettings

object ComposableSingletons_VoiceChatModuleKt {
    /**
     * Suppresses the naming rule that this backtick-quoted property name would trip.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val `lambda_1692420375`: @Composable () -> Unit =
        { StartVoiceChat() }

    @Suppress("ktlint:standard:property-naming")
    internal val `lambda_1984806200`: @Composable () -> Unit =
        { VoiceChatSettings() }
}
