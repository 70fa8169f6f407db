/*
 * Works out the caller's access level. The first EloPlus holding whose date plus count is still in
 * the future gives premium access that expires at that instant. Without one, the repository's own
 * access status query decides.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.AccessStatus
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.toZonedDateTime

class ActorAccessStatusUseCase(
    private val productRepository: ProductRepository
) {
    suspend operator fun invoke(): AccessStatus {
        val now = EloClock.currentTimeMillis()
        // an EloPlus holding still running (date + count) grants premium
        val h: Holding? = productRepository.getHoldings().firstOrNull {
            // The count is added to the date in milliseconds: a date of 1000 with a count of 500
            // matches while now is below 1500. Holdings with no date never match.
            it.asset == Asset.EloPlus && it.date != null && now < (it.date!!.time + it.count)
        }
        if (h != null) {
            return AccessStatus(AccessLevel.Premium,
                true,
                ((h.date?.time ?: now) + h.count).toZonedDateTime()
            )
        }
        // otherwise ask the repository for the access status
        return productRepository.queryAccessStatus()
    }
}
