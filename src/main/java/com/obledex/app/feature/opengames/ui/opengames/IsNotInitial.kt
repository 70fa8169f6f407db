package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.components.navigator.NavigationResult

/**
 * True for every NavigationResult except Initial, including any subtype added later.
 */
private suspend inline fun NavigationResult.isNotInitial() = this !is NavigationResult.Initial
