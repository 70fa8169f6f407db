/*
 * A closed set of product tags: four singletons each carry a fixed name, and Unknown keeps any
 * other name.
 */
package com.obledex.app.billing.domain.models

import com.obledex.app.core.json.EnumClass

sealed class ProductTag(override val name: String) : EnumClass {
    object BestOffer : ProductTag("BestOffer")
    object Popular : ProductTag("Popular")
    object Sale : ProductTag("Sale")
    object Promotion : ProductTag("Promotion")
    class Unknown(name: String) : ProductTag(name)
}
