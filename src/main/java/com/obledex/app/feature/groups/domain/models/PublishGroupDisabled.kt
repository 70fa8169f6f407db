/*
 * Closed set of three disabled cases; only LimitReached carries data, the limit value.
 */
package com.obledex.app.feature.groups.domain.models

sealed interface PublishGroupDisabled {

    data class LimitReached(val limit: Int): PublishGroupDisabled

    data object ActorNotVerified:  PublishGroupDisabled

    data object ExperienceLevelTooLow:  PublishGroupDisabled
}
