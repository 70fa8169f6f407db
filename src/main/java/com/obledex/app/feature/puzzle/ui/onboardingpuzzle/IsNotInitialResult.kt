/*
 * Reports whether a navigation result is anything other than the Initial result.
 */
package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

import com.obledex.app.core.components.navigator.NavigationResult

private suspend fun isNotInitialResult(result: NavigationResult): Boolean = result !is NavigationResult.Initial
