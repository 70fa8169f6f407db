package com.obledex.app.feature.settings.ui.actorsettings.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.settings.LinkItem
import com.obledex.app.compose.ui.settings.RadioButtonItem
import com.obledex.app.compose.ui.settings.SliderItem
import com.obledex.app.core.models.SwitchItem
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.core.Settings
import com.obledex.app.core.application.EloThemes
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState

private fun LazyListScope.themeSectionItems(
    store: EloStoreOf<ActorSettingsCell, ActorSettingsEvent>,
    selectedTheme: EloThemes,
) {
    // Sticky header keys must stay unique among all items in the list.
    stickyHeader(key = "theme_steaky_header", contentType = STICKY_HEADER) {
        TitleItem(text = stringResource(R.string.settings_theme_title), loadingTag = null)
    }

    for (item in orderedThemeItems) {
        themeItem(item, selectedTheme, { store.post(it) })
    }
}

private fun LazyListScope.themeItem(
    theme: EloThemes,
    selectedTheme: EloThemes,
    actions: (ActorSettingsEvent) -> Unit
) = item(key = theme.name) {
    RadioButtonItem(
        textId = when (theme) {
            EloThemes.Light -> R.string.settings_theme_light_mode
            EloThemes.Dark -> R.string.settings_theme_dark_mode
            EloThemes.Elo1 -> R.string.settings_theme_elo_1_mode
            EloThemes.Auto -> R.string.settings_theme_auto_mode
        },
        selected = theme == selectedTheme,
        onSelect = remember(actions, theme) {{ actions(ActorSettingsEvent.SelectTheme(theme)) }},
    )
}

private fun LazyListScope.inAppNotificationItem(
    notification: Settings.InAppNotifications,
    selected: Settings.InAppNotifications,
    actions: (ActorSettingsEvent) -> Unit
) = item(key = notification.javaClass.simpleName) {
    RadioButtonItem(
        textId = when (notification) {
            Settings.InAppNotifications.Extensive -> R.string.settings_notification_extensive
            Settings.InAppNotifications.Restrained -> R.string.settings_notification_restrained
            else -> R.string.settings_notification_none
        },
        selected = notification == selected,
        onSelect = remember(actions, notification) {{ actions(ActorSettingsEvent.SelectInAppNotifications(notification)) }},
    )
}

private fun LazyListScope.languagesSection(
    state: ActorSettingsState.Loaded,
    colors: EloColors,
    actions: (ActorSettingsEvent) -> Unit,
) {
    stickyHeader(key = "languages_sticky_header", contentType = STICKY_HEADER) {
        TitleItem(text = stringResource(R.string.settings_languages_title), loadingTag = null)
    }
    item(key = "languages") {
        LinkItem(
            title = buildAnnotatedString {
                append(stringResource(id = R.string.settings_languages))
                val languages = state.languages
                // With no languages the title is just the label, with no second line.
                if (languages.isNotEmpty()) {
                    appendLine()
                    val style = EloTheme.typography.caption.toSpanStyle(colors.neutralDarkColor)
                    withStyle(style) {
                        // Names are joined with ", ", for example "English, French".
                        languages.forEachIndexed { index, it ->
                            if (index > 0) append(", ")
                            append(it.displayLanguage)
                        }
                    }
                }
            },
            onClick = remember(actions) {
                { actions(ActorSettingsEvent.SelectLanguages) }
            },
            modifier = Modifier
                .padding(vertical = 6.dp),
        )
    }
}

/**
 * Theme radio buttons are shown in this order.
 */
private val orderedThemeItems = listOf(
    EloThemes.Light,
    EloThemes.Dark,
    EloThemes.Elo1,
    EloThemes.Auto,
)

private fun LazyListScope.audioSection(
    state: ActorSettingsState.Loaded,
    actions: (ActorSettingsEvent) -> Unit,
    musicVolume: MutableState<Float>,
    effectVolume: MutableState<Float>,
    enableVibrations: MutableState<Boolean>,
) {
    item(key = "audio") {
        TitleItem(text = stringResource(id = R.string.settings_audio_title), loadingTag = null)
    }
    item(key = "deactivate_audio") {
        SwitchItem(
            title = stringResource(R.string.settings_audio),
            value = state.maxAudioStreams != 0,
            onValueChange = remember(actions) {{ actions(ActorSettingsEvent.EnableAudio(it)) }},
        )
    }
    item(key = "game_music_volume") {
        SliderItem(
            title = stringResource(R.string.settings_game_music_volume),
            value = musicVolume.value,
            onValueChange = remember(actions, musicVolume) {{
                // The local state is written first so the slider thumb follows the drag right
                // away, without waiting for the event to come back as new state.
                musicVolume.value = it
                actions(ActorSettingsEvent.ChangeMusicVolume(it))
            }},
            enabled = state.maxAudioStreams != 0,
        )
    }
    item(key = "game_effect_volume") {
        SliderItem(
            title = stringResource(R.string.settings_game_effect_volume),
            value = effectVolume.value,
            onValueChange = remember(actions, effectVolume) {{
                // Written first for the same reason as the music slider: the thumb reads this
                // local value.
                effectVolume.value = it
                actions(ActorSettingsEvent.ChangeEffectVolume(it))
            }},
            enabled = state.maxAudioStreams != 0,
        )
    }
    item(key = "vibrations") {
        SwitchItem(
            title = stringResource(R.string.settings_vibrations),
            value = enableVibrations.value,
            onValueChange = remember(actions, enableVibrations) {{
                // The switch reads the local value, so it flips at once rather than after the
                // event is handled.
                enableVibrations.value = it
                actions(ActorSettingsEvent.EnableVibrations(it))
            }},
        )
    }
}

private val orderedInAppNotification = listOf(
    Settings.InAppNotifications.Restrained,
    Settings.InAppNotifications.Extensive,
    Settings.InAppNotifications.None,
)
