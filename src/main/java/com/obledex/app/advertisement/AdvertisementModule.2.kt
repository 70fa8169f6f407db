package com.obledex.app.advertisement

import androidx.compose.runtime.Composable
import com.obledex.app.advertisement.data.repository.DefaultAdvertisementConfigurationRepository
import com.obledex.app.advertisement.domain.repository.AdvertisementConfigurationRepository
import com.obledex.app.advertisement.ui.adbreak.AdBreak

/**
 * Composable binding.
 */
val AdvertisementModule by module {
    define<AdvertisementAdapter.Registry> {
        AdvertisementAdapter.Registry()
    }
    define<AdvertisementConfigurationRepository> {
        DefaultAdvertisementConfigurationRepository(
            configManager = resolve(),
            jsonUtils = resolve(),
        )
    }
    // Binds the ad break composable as a plain @Composable () -> Unit, so it is resolved by that
    // function type rather than by a named type.
    define<@Composable () -> Unit> {
        { AdBreak() }
    }
}
