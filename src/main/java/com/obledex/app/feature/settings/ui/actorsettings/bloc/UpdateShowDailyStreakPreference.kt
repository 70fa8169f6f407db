/*
 * Writes the event's value under the daily streak module's show-streak key into preferences passed
 * in while they are being edited.
 */
package com.obledex.app.feature.settings.ui.actorsettings.bloc

import androidx.datastore.preferences.core.MutablePreferences

import com.obledex.app.feature.dailystreak.DailyStreakModule

internal suspend fun updateShowDailyStreakPreference(
    preferences: MutablePreferences,
    event: ActorSettingsEvent.UpdateShowDailyStreak,
) {
    preferences[DailyStreakModule.showDailyStreakKey] = event.value
}
