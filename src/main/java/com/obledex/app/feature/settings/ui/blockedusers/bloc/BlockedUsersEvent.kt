/*
 * Inputs to the bloc: the initial load and a click toggling one user's block.
 */
package com.obledex.app.feature.settings.ui.blockedusers.bloc

sealed class BlockedUsersEvent {
    object Start : BlockedUsersEvent()
    data class ItemClicked(val item: BlockedUserItem) : BlockedUsersEvent()
}
