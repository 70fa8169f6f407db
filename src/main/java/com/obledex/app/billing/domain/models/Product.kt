/*
 * Common pricing and shop-identifier fields that every sealed Product subtype must provide.
 */
package com.obledex.app.billing.domain.models

import java.util.Currency

sealed class Product {
    abstract val currency: Currency
    abstract val price: String
    abstract val priceAmountMicros: Long
    abstract val shopIdentifier: ShopProductIdentifier
}
