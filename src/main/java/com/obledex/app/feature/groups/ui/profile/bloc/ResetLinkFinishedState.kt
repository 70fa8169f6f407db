/*
 * When the link reset finishes, keeps the loaded profile and only clears busy.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

internal fun resetLinkFinishedState(loaded: GroupProfileState.Loaded) = loaded.copy(busy = null)
