/*
 * Wraps a raw string, unchanged, in ProductTag.Unknown through a reusable function object.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.models.ProductTag

object UnknownProductTagFactory : (String) -> ProductTag.Unknown {

    override fun invoke(value: String): ProductTag.Unknown {
        return ProductTag.Unknown(value)
    }
}
