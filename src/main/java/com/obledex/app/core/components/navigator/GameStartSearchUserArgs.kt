/*
 * Bundles a game id, a nullable content language and a group key that defaults to null.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.group.Group

data class GameStartSearchUserArgs(
    val gameId: String,
    val contentLanguage: String?,
    val groupKey: Group.Key? = null,
)
