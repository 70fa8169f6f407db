/*
 * Keeps the user consent state in memory as a state flow that starts as Unavailable.
 */
package com.obledex.app.domain.data

import com.obledex.app.core.domain.models.UserConsentInformation
import com.obledex.app.core.domain.repositories.UserConsentInformationRepository
import kotlinx.coroutines.flow.MutableStateFlow

class DefaultUserConsentInformationRepository : UserConsentInformationRepository {

    override val value = MutableStateFlow<UserConsentInformation>(
        UserConsentInformation.Unavailable
    )

    /**
     * Setting an equal value emits nothing, since a state flow skips equal updates.
     */
    override fun updateValue(value: UserConsentInformation) {
        this.value.value = value
    }
}
