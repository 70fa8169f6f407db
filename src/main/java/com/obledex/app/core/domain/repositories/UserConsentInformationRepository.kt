/*
 * Keeps consent information as an observable StateFlow, which callers replace through updateValue.
 */
package com.obledex.app.core.domain.repositories

import com.obledex.app.core.domain.models.UserConsentInformation
import kotlinx.coroutines.flow.StateFlow

interface UserConsentInformationRepository {

    val value: StateFlow<UserConsentInformation>

    fun updateValue(value: UserConsentInformation)
}
