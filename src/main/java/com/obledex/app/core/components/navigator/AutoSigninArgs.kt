package com.obledex.app.core.components.navigator

/**
 * Screen args for signing in automatically with the given credentials.
 */
data class AutoSigninArgs(
    val userId: String,
    val password: String,
)
