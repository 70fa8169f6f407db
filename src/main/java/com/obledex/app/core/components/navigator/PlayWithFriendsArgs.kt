/*
 * Holds a required game id, a nullable language and an optional group key.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.group.Group

data class PlayWithFriendsArgs(
    val gameId: String,
    val contentLanguage: String?,
    val groupKey: Group.Key? = null
)
