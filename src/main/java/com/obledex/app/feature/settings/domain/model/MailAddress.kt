package com.obledex.app.feature.settings.domain.model

/**
 * The actor's mail address as the app keeps it; an empty address means none is set.
 */
data class MailAddress(
    val address: String = "",
    val verified: Boolean = false,
    val marketingOptIn: Boolean = false,
    val softBounce: Boolean = false,
    val hardBounce: Boolean = false,
)
