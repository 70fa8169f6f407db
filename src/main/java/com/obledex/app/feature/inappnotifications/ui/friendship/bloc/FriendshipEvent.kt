/*
 * User actions the friendship notification bloc receives: OK, cancel and back.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.bloc

sealed class FriendshipEvent {
    object OkClicked : FriendshipEvent()

    object CancelClicked : FriendshipEvent()

    object HandleBack : FriendshipEvent()
}
