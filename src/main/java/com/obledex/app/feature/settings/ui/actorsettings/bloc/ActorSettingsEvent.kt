/*
 * Defines the closed set of inputs that the actor settings bloc receives. Parameterless data
 * objects signal one-off actions, such as opening a page. Data classes carry the new value that a
 * control selected.
 */
package com.obledex.app.feature.settings.ui.actorsettings.bloc

import com.obledex.app.core.Settings
import com.obledex.app.core.application.EloThemes
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.core.business.user.GameChallengePreference
import com.obledex.app.core.business.user.UserStatus

/**
 * Because the class is sealed, a when over it can be exhaustive, so adding a subtype forces every
 * such handler to cover it.
 */
sealed class ActorSettingsEvent {

    data object RateElo : ActorSettingsEvent()
    data object ShowFaq : ActorSettingsEvent()
    data object ShowNews : ActorSettingsEvent()
    data object ShowTermsAndConditions : ActorSettingsEvent()
    data object ShowPrivacyPolicy : ActorSettingsEvent()
    data object ShowUserConsentInformation : ActorSettingsEvent()
    data object ShowAccountTransfer : ActorSettingsEvent()
    data object ShowBlockedUsers : ActorSettingsEvent()

    data object SelectLanguages : ActorSettingsEvent()

    data class SelectTheme(val theme: EloThemes) : ActorSettingsEvent()

    data class UpdateGameChallengePreference(
        val preference: GameChallengePreference,
    ) : ActorSettingsEvent()

    data class UpdateChatPreference(
        val chatPreference: ChatPreference,
    ) : ActorSettingsEvent()

    data class UpdateAddCardsLast(
        val value: Boolean,
    ) : ActorSettingsEvent()

    data class UpdateOneWebView(
        val oneWebView: Boolean,
    ) : ActorSettingsEvent()

    data class UpdateShowDailyStreak(
        val value: Boolean,
    ) : ActorSettingsEvent()

    data class ChangeInAppNotifications(
        val value: Settings.InAppNotifications,
    ) : ActorSettingsEvent()

    data class UpdateOnlineUsersOption(
        val option: Settings.OnlineUsersOption,
    ) : ActorSettingsEvent()

    /**
     * The suspend callback receives the current ActorSettingsState and returns a replacement or
     * null. As a data class holding a function, two instances compare equal only when they hold
     * the same function object.
     */
    data class UpdateState(
        override val callback: suspend (ActorSettingsState) -> ActorSettingsState?,
    ) : ActorSettingsEvent(), UpdateStateEvent<ActorSettingsState>

    data class EnableAudio(
        val enabled: Boolean,
    ) : ActorSettingsEvent()

    data class EnableVibrations(
        val enabled: Boolean,
    ) : ActorSettingsEvent()

    data class UpdateShakeGestureEnabled(val enabled: Boolean) : ActorSettingsEvent()

    data object EloPlusClicked : ActorSettingsEvent()

    data object ActorClicked : ActorSettingsEvent()

    data object RedeemCodeClicked : ActorSettingsEvent()

    data object ProvideFeedback : ActorSettingsEvent()

    /**
     * The status is nullable, so this event can also carry no status at all.
     */
    data class UpdateUserStatus(val userStatus: UserStatus?) : ActorSettingsEvent()

    /**
     * No range is checked on the volume here, and the value passes through as given; the same
     * holds for ChangeEffectVolume.
     */
    data class ChangeMusicVolume(val value: Float) : ActorSettingsEvent()

    data class ChangeEffectVolume(val value: Float) : ActorSettingsEvent()

    /**
     * The delay is a plain Float with no bounds enforced by the event.
     */
    data class UpdateWebViewInitializationDelay(val delay: Float) : ActorSettingsEvent()
}
