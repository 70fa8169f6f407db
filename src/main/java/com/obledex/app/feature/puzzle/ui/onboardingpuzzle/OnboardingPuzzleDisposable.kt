package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

import androidx.compose.runtime.DisposableEffectResult
import kotlin.reflect.KFunction

// Sends the stop event when the effect leaves the composition.
class OnboardingPuzzleDisposable(private val onEvent: KFunction<*>) : DisposableEffectResult {
    override fun dispose() {
        // onEvent must take exactly one Event argument, or this invoke fails at dispose.
        @Suppress("UNCHECKED_CAST")
        (onEvent as Function1<OnboardingPuzzleViewModel.Event, *>).invoke(OnboardingPuzzleViewModel.Event.Stop)
    }
}
