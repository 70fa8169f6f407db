package com.obledex.app.chat

import androidx.compose.runtime.Composable
import com.obledex.app.chat.emojis.ui.SelectEmoji
import com.obledex.app.chat.reactions.ui.MessageReactions

object ComposableSingletonsChatModule {
    /**
     * Built once as a singleton, so every SelectEmoji screen shares this content lambda.
     */
    internal val `lambda$1726917145`: @Composable () -> Unit = {
        SelectEmoji()
    }

    internal val `lambda$443005978`: @Composable () -> Unit = {
        MessageReactions()
    }
}
