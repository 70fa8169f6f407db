/*
 * Fixed set of four reasons that a group report can give.
 */
package com.obledex.app.feature.groups.domain.models

enum class ReportGroupReason {

    InappropriateAvatar,
    InappropriateName,
    Harassment,
    Spam
}
