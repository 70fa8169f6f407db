/*
 * Stores onboarding state in a private shared-preferences file, holding a game suggestion list, a
 * starting match count and a deeplink game id. Each value is read and written through property
 * delegates on those preferences.
 */
package com.obledex.app.screens.onboarding

import android.content.Context
import com.obledex.app.core.android.utils.int_
import com.obledex.app.core.android.utils.string
import com.obledex.app.core.business.onboarding.OnboardingRepository

class DefaultOnboardingRepository(context: Context) : OnboardingRepository {
    private val preferences = context.getSharedPreferences("elo-onboarding", Context.MODE_PRIVATE)

    // Suggestions are stored as a single ":"-separated string
    private var _gameSuggestions: String? by preferences.string(
        "onboarding_game_suggestions_string"
    )

    override var gameSuggestions: List<String>?
        get() {
            // Returns null when nothing is stored, otherwise splits on ":", so "a:b" reads back as
            // ["a", "b"].
            return _gameSuggestions?.split(":")
        }
        set(value) {
            // Setting null clears the stored string rather than storing an empty list.
            _gameSuggestions = value?.joinToString(separator = ":")
        }

    override var onboardingStartMatchCount: Int by preferences.int_(
        "onboarding_start_match_count",
        0,
    )

    override var deeplinkGameId: String? by preferences.string(
        "deeplink_game_id"
    )
}
