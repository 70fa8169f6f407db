/*
 * Wraps a single User as one entry among chat user suggestions.
 */
package com.obledex.app.chat.model

import com.obledex.app.core.business.user.User

data class UserSuggestion(
    val user: User
)
