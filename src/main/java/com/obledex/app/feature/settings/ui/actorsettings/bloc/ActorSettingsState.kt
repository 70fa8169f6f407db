/*
 * Models the actor settings screen as either a Loading marker or a Loaded snapshot holding the
 * user, display, audio and notification preferences, the build config and the languages the screen
 * shows.
 */
package com.obledex.app.feature.settings.ui.actorsettings.bloc

import com.obledex.app.core.Settings
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloThemes
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User

/**
 * Sealed, so a `when` over the state can cover Loading and Loaded exhaustively.
 */
sealed class ActorSettingsState {

    data object Loading : ActorSettingsState()

    /**
     * Optional fields have defaults, mostly off, null or zero, with the shake gesture on.
     * `developer` stays null when developer options are not offered.
     */
    data class Loaded(
        val actor: User,
        val hasBlockedUsers: Boolean,
        val theme: EloThemes,
        val inAppNotifications: Settings.InAppNotifications,
        val showDailyStreak: Boolean,
        val onlineUsersOption: Settings.OnlineUsersOption,
        val maxAudioStreams: Int,
        val gameMusicVolume: Float,
        val gameEffectVolume: Float,
        val vibrations: Boolean,
        val developer: List<Any>? = null,
        val config: EloBuildConfig,
        val languages: Collection<Language>,
        val patchNotes : String? = null,
        val oneWebView : Boolean = false,
        val addCardsLast : Boolean = false,
        val webViewInitializationDelay: Float = 0f,
        val shakeGestureEnabled: Boolean = true,
        val firebaseToken: String? = null,
        val showAccountTransfer: Boolean = false,
    ) : ActorSettingsState()
}
