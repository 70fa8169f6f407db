/*
 * Closed set of two singleton actions; toString prints the simple class name.
 */
package com.obledex.app.core.components.navigator

sealed class NavigationAction {
    object Goto: NavigationAction()
    object Clear: NavigationAction()

    override fun toString() = this.javaClass.simpleName
}
