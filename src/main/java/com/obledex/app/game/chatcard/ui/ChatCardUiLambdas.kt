package com.obledex.app.game.chatcard.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.ui.assets.R

// Content of the "start voice chat" button: headphones icon followed by the label.
internal val startVoiceChatButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(R.drawable.icon_headphones),
        contentDescription = null,
    )
    Text(
        text = stringResource(com.obledex.app.game.R.string.chat_card_start_voice_chat),
        modifier = Modifier.padding(start = 4.dp),
    )
}
