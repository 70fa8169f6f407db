/*
 * Events for the desktop screen: a back request, and a navigation item that is either selected or
 * clicked.
 */
package com.obledex.app.screens.desktop.bloc

import com.obledex.app.ui.main.NavigationItem

sealed class DesktopEvent {
    object HandleBack : DesktopEvent()

    data class NavigationItemSelected(val item: NavigationItem) : DesktopEvent()

    data class NavigationItemClicked(val item: NavigationItem) : DesktopEvent()
}
