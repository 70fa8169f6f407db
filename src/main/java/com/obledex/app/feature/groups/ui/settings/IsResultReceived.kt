/*
 * Treats every navigation result except Initial as a received result.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.components.navigator.NavigationResult

internal fun isResultReceived(it: NavigationResult) = it !is NavigationResult.Initial
