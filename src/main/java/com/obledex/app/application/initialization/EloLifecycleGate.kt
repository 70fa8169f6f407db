package com.obledex.app.application.initialization

import com.obledex.app.core.android.lifecycle.EloLifecycle

/**
 * Pure gating predicate: true only when the app is Resumed AND the active user is
 * NOT in a voice chat (as reported by [inVoiceChat]).
 */
internal fun isResumedAndNotInVoiceChat(
    state: EloLifecycle.State,
    inVoiceChat: Boolean,
): Boolean = state == EloLifecycle.State.Resumed && !inVoiceChat
