/*
 * Declares read-write onboarding properties; the game id and suggestions may be null.
 */
package com.obledex.app.core.business.onboarding

interface OnboardingRepository {
    var deeplinkGameId: String?
    var onboardingStartMatchCount: Int
    var gameSuggestions: List<String>?
}
