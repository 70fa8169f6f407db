package com.obledex.app.feature.settings.ui.actorsettings.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.compose.ui.settings.RadioButtonItem
import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState

private fun copyTokenToClipboard(
    clipboard: ClipboardManager,
    loadedState: ActorSettingsState.Loaded,
    snackbarManager: SnackbarManager,
) {
    // A missing token is copied as the literal text "<null>", so the clipboard is always
    // overwritten and the snackbar still appears.
    clipboard.setText(AnnotatedString(loadedState.firebaseToken ?: "<null>"))
    snackbarManager.show("Token copied to clipboard")
}

private fun LazyListScope.informationSection(
    actor: User,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    // Keys must stay unique across every section in this list, because Compose throws on duplicate
    // lazy item keys.
    item(key = "information") {
        TitleItem(R.string.settings_information_section_title)
    }

    item(key = "faq") {
        LinkItem(
            R.string.settings_faq,
            onEvent,
        ) { ActorSettingsEvent.ShowFaq }
    }

    item(key = "privacy_policy") {
        LinkItem(
            R.string.settings_privacy_policy,
            onEvent,
        ) { ActorSettingsEvent.ShowPrivacyPolicy }
    }

    item(key = "terms_and_conditions") {
        // This LinkItem takes styled text instead of a resource id, so the title can carry the
        // caption-styled EULA line.
        com.obledex.app.compose.ui.settings.LinkItem(
            buildAnnotatedString {
                append(stringResource(R.string.settings_terms_and_conditions))
                // Show the agreed EULA version below the title when known
                actor.eulaVersion?.let {
                    append("\n")

                    withStyle(
                        EloTheme.typography.caption.toSpanStyle(EloTheme.colors.neutralDarkColor)
                    ) {
                        append(
                            stringResource(
                                R.string.actor_settings_eula_agreed,
                                it
                            )
                        )
                    }
                }
            },
            { onEvent(ActorSettingsEvent.ShowTermsAndConditions) },
        )
    }

    item(key = "user_consent_information") {
        LinkItem(
            R.string.settings_user_consent_information,
            onEvent,
        ) { ActorSettingsEvent.ShowUserConsentInformation }
    }

    item(key = "elo_news") {
        LinkItem(
            com.obledex.app.ui.foundation.R.string.groups_elo_news_name,
            onEvent,
        ) { ActorSettingsEvent.ShowNews }
    }
}

private fun LazyListScope.chatPreferencesSection(
    chatPreference: MutableState<ChatPreference?>,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    item(key = "chat_preference") {
        TitleItem(R.string.settings_chat_preference_section_title)
    }

    item(key = "chat_preference_default") {
        RadioButtonItem(
            R.string.settings_chat_preference_default,
            (chatPreference.value ?: ChatPreference.Default) ==
                    ChatPreference.Default,
            {
                // The local state is set before the event is sent, so the radio selection changes
                // at once without waiting for the state to come back.
                chatPreference.value = ChatPreference.Default
                onEvent(ActorSettingsEvent.UpdateChatPreference(ChatPreference.Default))
            },
        )
    }

    item(key = "chat_preference_friends_only") {
        RadioButtonItem(
            R.string.settings_chat_preference_friends_only,
            chatPreference.value == ChatPreference.FriendsOnly,
            {
                chatPreference.value = ChatPreference.FriendsOnly
                onEvent(ActorSettingsEvent.UpdateChatPreference(ChatPreference.FriendsOnly))
            },
        )
    }
}
