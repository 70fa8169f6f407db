package com.obledex.app.navigation

import com.obledex.app.core.components.navigator.NavigationBackStackEntry

/**
 * Returns this list unchanged when screen is null or its id is already present, so ids stay unique
 * and order is kept.
 */
private fun List<NavigationBackStackEntry>.addUnique(
    screen: NavigationBackStackEntry?,
) = if (screen == null) this
else if (this.any { it.id == screen.id }) this else this.plus(screen)
