/*
 * Passes the current hearts count straight through from the hearts repository.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.repository.HeartsRepository

class GetHeartsCountUseCase(
    private val heartsRepository: HeartsRepository,
) {

    suspend operator fun invoke(): Int {
        return heartsRepository.getCount()
    }

}
