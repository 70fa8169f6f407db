/*
 * Predicate over navigation back-stack entries that returns true for every entry.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.components.navigator.NavigationBackStackEntry

internal val AcceptAllBackStackEntries: (NavigationBackStackEntry)-> Boolean = { true }
