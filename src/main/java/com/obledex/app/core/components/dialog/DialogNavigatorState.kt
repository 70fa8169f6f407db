/*
 * Navigator state for dialogs: holds at most one current dialog screen and always reports an empty
 * backstack.
 */
package com.obledex.app.core.components.dialog

import com.obledex.app.core.components.navigator.NavigatorState
import com.obledex.app.core.components.navigator.Screen

data class DialogNavigatorState(
    override val currentScreen: DialogScreen?
) : NavigatorState {

    override val backstack: List<Screen> = emptyList()
}
