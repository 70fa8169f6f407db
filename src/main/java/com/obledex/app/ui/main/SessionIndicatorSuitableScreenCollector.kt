/*
 * Turns each NavigatorState into a Boolean for a wrapped collector. The value is true when no
 * screen is active or the active screen's name is in a fixed set of loading and sign-in screens,
 * and false otherwise. The inverting collector is itself a Boolean collector, so it can be wrapped
 * here to receive the opposite flag.
 */
package com.obledex.app.ui.main

import com.obledex.app.core.components.navigator.NavigatorState
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.flow.FlowCollector

class SessionIndicatorSuitableScreenCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<NavigatorState> {
    override suspend fun emit(value: NavigatorState) {
        val currentScreen = value.activeScreen

        // True when no screen is active or a loading or sign-in related screen is shown
        val suitability = when {
            currentScreen == null -> true
            // The set is built again on each emit.
            currentScreen.name in setOf(
                ScreenName.Loading,
                ScreenName.SignupSignin,
                ScreenName.Signup,
                ScreenName.Relogin,
                ScreenName.SigninCredentials,
                ScreenName.AutoSignin,
                ScreenName.ResetPassword
            ) -> true
            else -> false
        }

        // Emits once for each received state, repeats included, so identical values can reach
        // downstream in a row.
        this@SessionIndicatorSuitableScreenCollector.collector.emit(suitability)
    }
}
