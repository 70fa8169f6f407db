/*
 * Singleton selector that maps a navigator state to its destination id, for places that expect a
 * function value.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.components.navigator.AbstractNavigatorState
import com.obledex.app.core.components.navigator.NavigationDestination

private object NavigatorIdSelector : (AbstractNavigatorState) -> NavigationDestination.Id {
    override fun invoke(it: AbstractNavigatorState) = it.id
}
