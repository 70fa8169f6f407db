/*
 * Holds a user id, an optional game id and a withCTA flag that defaults to true.
 */
package com.obledex.app.core.components.navigator

data class UserProfileArgs(
    val userId: String,
    val gameId: String? = null,
    val withCTA: Boolean = true,
)
