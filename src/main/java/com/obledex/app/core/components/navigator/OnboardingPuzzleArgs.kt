/*
 * Holds a required puzzle id and a flag that defaults to false.
 */
package com.obledex.app.core.components.navigator

data class OnboardingPuzzleArgs (
    val puzzleId: String,
    val showGoalPage: Boolean = false
)
