/*
 * Holds the product list parsed from JSON and, on construction, picks the first active product id
 * for each plan type.
 */
package com.obledex.app.billing.impl

import com.obledex.app.billing.domain.models.ProductType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BillingConfiguration(val products: List<Product>) {

    /**
     * No active Monthly product throws NoSuchElementException here, failing construction; yearly
     * and three-month ids become null instead.
     */
    val monthlyProductId: String = products.first { it.active && it.type == ProductType.Monthly }.productId
    val yearlyProductId: String? = products.firstOrNull { it.active && it.type == ProductType.Yearly }?.productId
    val threeMonthsProductId: String? = products.firstOrNull { it.active && it.type == ProductType.ThreeMonths }?.productId

    @JsonClass(generateAdapter = true)
    data class Product(
        val productId: String,
        val type: ProductType,
        val active: Boolean = false,
    )
}
