/*
 * Defines the sections the settings screen is grouped into, and turns each section into a
 * localized title or into a list divider showing that title. asListDivider gets its text from
 * asLocalizedString, which maps each section to one string resource through the given TextBuilder.
 */
package com.obledex.app.feature.settings.screens.actorsettings.model

import com.obledex.app.core.models.list.ListDivider
import com.obledex.app.core.models.list.itemKey
import com.obledex.app.core.utils.TextBuilder
import com.obledex.app.feature.settings.R

enum class SettingsSection {
    ACCOUNT,
    FEEDBACK,
    INFORMATION,
    LOOK_AND_FEEL,
    AUDIO,
    DEVELOPER,
    NOTIFICATIONS
}

fun SettingsSection.asLocalizedString (
    textBuilder: TextBuilder
): String = when (this) {
    SettingsSection.ACCOUNT -> textBuilder.string(R.string.settings_elo_account_section)
    SettingsSection.FEEDBACK -> textBuilder.string(R.string.settings_feedback_section)
    SettingsSection.INFORMATION -> textBuilder.string(R.string.settings_information_section)
    SettingsSection.LOOK_AND_FEEL -> textBuilder.string(R.string.settings_look_and_feel_section)
    SettingsSection.AUDIO -> textBuilder.string(R.string.settings_audio_section)
    SettingsSection.DEVELOPER -> textBuilder.string(R.string.settings_developer_section)
    SettingsSection.NOTIFICATIONS -> textBuilder.string(R.string.settings_notification_settings)
}

fun SettingsSection.asListDivider(
    textBuilder: TextBuilder
): ListDivider = ListDivider(
    key = itemKey(ListDivider::class),
    text = this.asLocalizedString(textBuilder)
)
