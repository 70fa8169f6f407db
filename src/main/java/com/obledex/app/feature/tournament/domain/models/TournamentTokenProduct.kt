/*
 * Pairs a billing product with the jewels it grants and its price, kept as a display string, a
 * currency and a micros amount, plus an optional tag.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.billing.domain.models.Product
import com.obledex.app.billing.domain.models.ProductTag

import java.util.Currency

data class TournamentTokenProduct(
    val product: Product,
    val jewels: Int,
    val price: String,
    val currency: Currency,
    val priceAmountMicros: Long,
    val badge: ProductTag? = null,
)
