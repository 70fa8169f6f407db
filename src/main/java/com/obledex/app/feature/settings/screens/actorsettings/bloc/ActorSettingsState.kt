/*
 * Models the actor settings screen as one of two states: a placeholder shown while data loads, and
 * a loaded snapshot. The snapshot holds the actor, their display, notification and audio
 * preferences, the build config and the language list. Because Loaded is a data class, it compares
 * by value and can be copied with single fields changed.
 */
package com.obledex.app.feature.settings.screens.actorsettings.bloc

import com.obledex.app.core.Settings
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloThemes
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User

sealed class ActorSettingsState {
    object Loading : ActorSettingsState()
    /**
     * Fields without defaults must always be supplied. The nullable ones default to null,
     * shakeGestureEnabled defaults to true, and the rest default to false or 0f.
     */
    data class Loaded(
        val actor: User,
        val hasBlockedUsers: Boolean,
        val theme: EloThemes,
        val inAppNotifications: Settings.InAppNotifications,
        val onlineUsersOption: Settings.OnlineUsersOption,
        val maxAudioStreams: Int,
        val gameMusicVolume: Float,
        val gameEffectVolume: Float,
        val developer: List<Any>? = null,
        val config: EloBuildConfig,
        val languages: Collection<Language>,
        val patchNotes: String? = null,
        val oneWebView: Boolean = false,
        val addCardsLast: Boolean = false,
        val webViewInitializationDelay: Float = 0f,
        val shakeGestureEnabled: Boolean = true,
        val firebaseToken: String? = null,
        val showAccountTransfer: Boolean = false,
    ) : ActorSettingsState()
}
