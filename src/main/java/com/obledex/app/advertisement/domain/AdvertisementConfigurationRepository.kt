/*
 * Declares one suspending source for the advertisement configuration.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.advertisement.configuration.AdvertisementConfiguration

interface AdvertisementConfigurationRepository {

    suspend fun get(): AdvertisementConfiguration

}
