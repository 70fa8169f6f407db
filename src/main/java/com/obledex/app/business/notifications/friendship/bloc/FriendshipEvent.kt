/*
 * Closed set of inputs: OK and cancel clicks, plus back handling.
 */
package com.obledex.app.business.notifications.friendship.bloc

sealed class FriendshipEvent {
    object OkClicked: FriendshipEvent()

    object CancelClicked: FriendshipEvent()

    object HandleBack: FriendshipEvent()
}
