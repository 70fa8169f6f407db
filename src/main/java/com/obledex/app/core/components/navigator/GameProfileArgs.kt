/*
 * Requires a game id; the group key and pool match id default to null, and withPoolMatches
 * defaults to true.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.group.Group

data class GameProfileArgs(
    val gameId: String,
    val groupKey: Group.Key? = null,
    val withPoolMatches: Boolean = true,
    val poolMatchId: String? = null,
)
