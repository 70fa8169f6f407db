package com.obledex.app.feature.groups.ui.profile.ui

/**
 * A closed set of two singleton states, None and Actions, for exhaustive matching.
 */
sealed class GroupPopupMenu {

    object None : GroupPopupMenu()

    object Actions : GroupPopupMenu()
}
