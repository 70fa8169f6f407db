/*
 * Base for list screen view models: MVI state S, actions A, and a required back handler.
 */
package com.obledex.app.core.components.list.viewmodel

import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.mvi.MviViewModel

abstract class VerticalListViewModel<S : VerticalListViewState, A : Any> : MviViewModel<S, A>(), ScreenViewModel {
    abstract fun onGoBackClicked()
}
