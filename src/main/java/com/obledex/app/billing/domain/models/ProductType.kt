/*
 * Lists three fixed product kinds as singletons keyed by name; Unknown keeps any other name as
 * given.
 */
package com.obledex.app.billing.domain.models

import com.obledex.app.core.json.EnumClass

sealed class ProductType(override val name: String) : EnumClass {
    object Monthly : ProductType("Monthly")
    object Yearly : ProductType("Yearly")
    object ThreeMonths : ProductType("ThreeMonths")
    class Unknown(name: String) : ProductType(name)
}
