/*
 * Loads the remote decoration asset list by suspending until the configuration flow emits a
 * non-null value, then reading one configuration entry as a RemoteDecorationAssetList.
 */
package com.obledex.app.feature.shop.data.remote

import com.obledex.app.core.application.ConfigManager
import com.obledex.app.feature.shop.data.entities.RemoteDecorationAsset
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlin.reflect.typeOf

class RemoteDecorationAssetDataSource(
    private val configManager: ConfigManager,
) {
    suspend fun getAll(): List<RemoteDecorationAsset> {
        // Wait until the remote configuration has been loaded.
        configManager.config.filterNotNull().first()
        // If getObject returns null, orEmpty turns the result into an empty list, so callers never
        // receive null.
        return configManager
            .getObject<RemoteDecorationAssetList>(
                "decoration_assets_configuration",
                typeOf<RemoteDecorationAssetList>(),
            )
            ?.decorationAssets.orEmpty()
    }
}
