/*
 * Private holder for a list of domain decoration assets, visible only here.
 */
package com.obledex.app.feature.shop.data.repository

import com.obledex.app.feature.shop.domain.models.DecorationAsset

private data class DecorationAssetList (
    val values: List<DecorationAsset>,
)
