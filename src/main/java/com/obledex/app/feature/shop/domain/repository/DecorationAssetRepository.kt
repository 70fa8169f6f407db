/*
 * Declares suspending access to decoration assets: look one up by identifier, list them all, and
 * record when one was unlocked.
 */
package com.obledex.app.feature.shop.domain.repository

import com.obledex.app.feature.shop.domain.models.DecorationAsset
import org.threeten.bp.ZonedDateTime

interface DecorationAssetRepository {

    suspend fun getDecorationAsset(identifier: String): DecorationAsset?

    suspend fun getDecorationAssets(): List<DecorationAsset>

    suspend fun decorationAssetUnlocked(identifier: String, unlockDate: ZonedDateTime)
}
