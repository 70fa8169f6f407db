/*
 * Holds two jewel counts and a collect flag that defaults to false.
 */
package com.obledex.app.core.components.navigator

data class JewelsRewardArgs(
    val jewels: Int,
    val currentJewels: Int,
    val collect: Boolean = false,
)
