/*
 * Applies the premium flag given at construction through the settings object held by
 * EloDeveloperSettings.
 */
package com.obledex.app.application

internal class EloDeveloperSettingsUpdatePremium(
    private val settings: EloDeveloperSettings,
    private val premium: Boolean,
) {
    suspend operator fun invoke() {
        settings.settings.updatePremium(premium)
    }
}
