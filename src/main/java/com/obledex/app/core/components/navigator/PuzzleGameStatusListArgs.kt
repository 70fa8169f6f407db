/*
 * Wraps a single user id; two instances are equal when their ids are.
 */
package com.obledex.app.core.components.navigator

data class PuzzleGameStatusListArgs(
    val userId: String,
)
