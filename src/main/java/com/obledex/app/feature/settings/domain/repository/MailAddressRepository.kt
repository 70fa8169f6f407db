package com.obledex.app.feature.settings.domain.repository

import com.obledex.app.feature.settings.domain.model.MailAddress
import kotlinx.coroutines.flow.Flow

/**
 * The attributes of a mail address that can be updated; a null value clears it.
 */
enum class MailAddressAttribute {
    Address,
    MarketingOptIn,
}

interface MailAddressRepository {
    suspend fun getMailAddress(): MailAddress?
    suspend fun updateMailAddress(attributes: Map<MailAddressAttribute, Any?>): MailAddress?
    fun observeMailAddressUpdated(): Flow<MailAddress?>
}
