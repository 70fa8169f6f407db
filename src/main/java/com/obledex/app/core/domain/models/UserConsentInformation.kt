/*
 * Models consent state as either unavailable, or available with whether ads may be requested.
 */
package com.obledex.app.core.domain.models

sealed interface UserConsentInformation {
    data object Unavailable : UserConsentInformation
    data class Available(
        val canRequestAds: Boolean
    ) : UserConsentInformation
}
