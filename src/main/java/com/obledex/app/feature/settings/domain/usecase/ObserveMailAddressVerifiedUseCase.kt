/*
 * Emits a mail address from the repository's update stream only when its verified flag changes
 * from false to true. Nulls are dropped, repeated flag values are collapsed, and a captured
 * variable holds the previous address for comparison.
 */
package com.obledex.app.feature.settings.domain.usecase

import com.obledex.app.feature.settings.domain.model.MailAddress
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.transform

class ObserveMailAddressVerifiedUseCase(
    private val mailAddressRepository: MailAddressRepository,
) {
    operator fun invoke(): Flow<MailAddress> {
        var last: MailAddress? = null
        return mailAddressRepository.observeMailAddressUpdated()
            .filterNotNull()
            // Емітимо лише якщо попереднє значення було не verified, а нове verified.
            .distinctUntilChanged { old, new -> new.verified == old.verified }
            .transform { current ->
                val prev = last
                last = current
                // The first address never emits because prev is still null; updates false then
                // true emit the true one, while an initial true emits nothing.
                if (prev != null && !prev.verified && current.verified) {
                    emit(current)
                }
            }
    }
}
