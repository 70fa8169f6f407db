/*
 * Compares the chat stored in a produceState scope with a new one, plays a start, end, join or
 * leave sound on a change, then stores the chat with its speaker's user.
 */
package com.obledex.app.ui.main

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.ProduceStateScope
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.voicechat.domain.model.ActiveVoiceChat

internal suspend fun ProduceStateScope<Pair<ActiveVoiceChat?, User?>>.updateVoiceChatState(
    chat: ActiveVoiceChat?,
    mediaPlayer: MediaPlayer,
    context: Context,
    userManager: UserManager,
) {
    // This is read before value is replaced below, since every sound choice compares against this
    // previous chat.
    val oldChat = value.first

    // Logik für Call-Start, Ende oder Teilnehmerwechsel
    if (oldChat == null && chat != null) {
        // Ein Call startet neu
        playSound(mediaPlayer, "voicechat/audio/call_start.mp3", context)
    } else if (oldChat != null && chat == null) {
        // Der Call endet
        playSound(mediaPlayer, "voicechat/audio/call_ende.mp3", context)
    } else if (oldChat != null && chat != null && chat.members.size != oldChat.members.size) {
        // Ein Teilnehmer betritt oder verlässt den Raum
        val soundName = if (chat.members.size > oldChat.members.size) "voicechat/audio/callbeitritt.mp3" else "voicechat/audio/callaustritt.mp3"
        // Only the member count is compared, so 3 members becoming 4 plays the join sound, while a
        // same-size swap plays nothing.
        playSound(mediaPlayer, soundName, context)
    }


    val activeUser = if (chat != null) chat.activeSpeaker?.let { userManager.userByUserId(it) } else null
    value = chat to activeUser
}
