/*
 * Wraps a raw string, unchanged, in Asset.Unknown through a reusable function object.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.models.Asset

object UnknownAssetFactory : (String) -> Asset.Unknown {

    override fun invoke(value: String): Asset.Unknown {
        return Asset.Unknown(value)
    }
}
