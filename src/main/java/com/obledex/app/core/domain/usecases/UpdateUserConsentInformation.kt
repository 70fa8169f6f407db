package com.obledex.app.core.domain.usecases

/**
 * Updates the user's consent information and shows the consent form when it is required; force
 * first drops the consent that is stored.
 */
interface UpdateUserConsentInformation {
    operator fun invoke(force: Boolean = false)
}
