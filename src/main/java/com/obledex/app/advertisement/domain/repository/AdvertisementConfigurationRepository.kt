package com.obledex.app.advertisement.domain.repository

import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration
import kotlinx.coroutines.flow.StateFlow

interface AdvertisementConfigurationRepository {

    /**
     * The current configuration, null until one is known.
     */
    val value: StateFlow<AdvertisementConfiguration?>

    /**
     * Suspends until a configuration is known and returns it.
     */
    suspend fun get(): AdvertisementConfiguration
}
