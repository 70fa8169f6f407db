/*
 * Holds one user's view of a voice chat: its members, the current speaker (null when none), and
 * the sets of muted and offline users.
 */
package com.obledex.app.voicechat.domain.model

data class ActiveVoiceChat(
        val actorUserId: String,
        val voiceChatId: String,
        val activeSpeaker: String? = null,
        val members: Set<String>,
        val muted: Set<String> = setOf(),
        val offline: Set<String> = setOf()
) {
    /**
     * Checks membership in the muted set only; it does not require the user to be in members.
     */
    fun isMuted(userId: String): Boolean = userId in muted
}
