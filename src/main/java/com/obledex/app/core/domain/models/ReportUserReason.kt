/*
 * Lists the reasons that can be given when reporting a user.
 */
package com.obledex.app.core.domain.models

enum class ReportUserReason {
    InappropriateAvatar,
    InappropriateName,
    Harassment,
    Spam
}
