/*
 * Declares a lookup of decoration asset details by identifier. The nullable Result carries the
 * identifier, a Lottie animatable flag and an update date.
 */
package com.obledex.app.core.domain.usecases

import org.threeten.bp.ZonedDateTime

interface GetDecorationAssetUseCase {
    suspend operator fun invoke(identifier: String): Result?

    data class Result(
        val identifier: String,
        val lottieAnimatable: Boolean,
        val updateDate: ZonedDateTime,
    )
}
