/*
 * Pair of user and game ids, both required and compared by value.
 */
package com.obledex.app.core.components.navigator

data class PlayWithUserArgs(
    val userId: String,
    val gameId: String
)
