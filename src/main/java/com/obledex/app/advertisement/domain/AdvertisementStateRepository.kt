/*
 * Suspending read and write of the single Accounting state; get may yield null.
 */
package com.obledex.app.advertisement.domain

internal interface AdvertisementStateRepository {

    suspend fun get(): AdvertisementState.Accounting?

    suspend fun put(state: AdvertisementState.Accounting)
}
