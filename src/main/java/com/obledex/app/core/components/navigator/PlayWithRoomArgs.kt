/*
 * Holds a required group key and game id, plus a false-by-default flag and an optional
 * destination.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.group.Group

data class PlayWithRoomArgs(
    val groupKey: Group.Key,
    val gameId: String,
    val selectOnly: Boolean = false,
    val destination: NavigationDestination? = null
)
