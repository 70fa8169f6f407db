/*
 * Screen states: Loading until the blacklist is read, then Loaded with items ordered newest first.
 */
package com.obledex.app.feature.settings.ui.blockedusers.bloc

sealed class BlockedUsersState {
    object Loading : BlockedUsersState()
    data class Loaded(val userItems: List<BlockedUserItem>) : BlockedUsersState()
    object Empty: BlockedUsersState()
}
