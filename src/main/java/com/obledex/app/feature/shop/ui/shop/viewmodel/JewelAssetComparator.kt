/*
 * Orders asset products by ascending jewel amount; compareValues sorts a null amount before any
 * non-null one, so products without jewels come first.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetProduct

internal class JewelAssetComparator : Comparator<AssetProduct> {
    override fun compare(o1: AssetProduct, o2: AssetProduct) =
        compareValues(o1.assets[Asset.Jewel], o2.assets[Asset.Jewel])
}
