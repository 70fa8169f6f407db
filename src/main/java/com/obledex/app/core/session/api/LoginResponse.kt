/*
 * Bundles a user ID, a session ID and a User object.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.business.user.User

data class LoginResponse(
    val userId: String,
    val sessionId: String,
    val user: User
)
