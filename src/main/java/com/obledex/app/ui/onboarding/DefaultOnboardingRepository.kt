/*
 * Exposes onboarding state as properties delegated to a private SharedPreferences file named
 * "elo-onboarding", with one key per property.
 */
package com.obledex.app.ui.onboarding

import android.content.Context
import android.content.SharedPreferences

import com.obledex.app.core.android.utils.int_
import com.obledex.app.core.android.utils.string
import com.obledex.app.core.business.onboarding.OnboardingRepository

class DefaultOnboardingRepository(
    context: Context,
) : OnboardingRepository {
    private val preferences: SharedPreferences = context.getSharedPreferences(
        "elo-onboarding",
        Context.MODE_PRIVATE
    )

    override var onboardingStartMatchCount by preferences.int_(
        defaultValue = 0,
        key = "onboarding_start_match_count"
    )

    // Suggestions are stored as a single ":"-separated string
    private var _gameSuggestions by preferences.string(
        key = "onboarding_game_suggestions_string"
    )

    /**
     * A null list is stored as null and reads back as null; for example, listOf("a", "b") is saved
     * as "a:b" and split back into two items.
     */
    override var gameSuggestions: List<String>?
        get() = _gameSuggestions?.split(":")
        set(value) {
            _gameSuggestions = value?.joinToString(":")
        }

    /**
     * Stored under its own key, separate from the suggestion list.
     */
    override var deeplinkGameId by preferences.string("deeplink_game_id")
}
