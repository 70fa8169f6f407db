/*
 * Models a user's presence as Online, Active or Offline, each stamped with a timestamp.
 */
package com.obledex.app.core.business.user

sealed class OnlineStatus {

    abstract val timestamp: Long

    data class Online(override val timestamp: Long) : OnlineStatus()

    data class Active(override val timestamp: Long) : OnlineStatus()

    data class Offline(override val timestamp: Long) : OnlineStatus()
}
