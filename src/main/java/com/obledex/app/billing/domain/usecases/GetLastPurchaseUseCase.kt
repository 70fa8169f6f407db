/*
 * Finds the user's most recent purchase among the monthly, yearly and three-month subscription
 * products and pairs it with its product. Products and their shop identifiers are collected into
 * parallel lists. Purchases for those identifiers are queried and flattened, and the latest one by
 * purchase time is matched back to its product by identifier.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.LastPurchase
import com.obledex.app.billing.domain.models.ShopProductIdentifier
import com.obledex.app.billing.domain.models.SubscriptionProduct
import com.obledex.app.billing.domain.models.SubscriptionProducts
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.utils.epochMillis

class GetLastPurchaseUseCase(
    private val productRepository: ProductRepository,
) {

    suspend operator fun invoke(products: SubscriptionProducts): LastPurchase? {
        // Monthly is always present; yearly and three-month are added only when set.
        val subscriptionProducts = mutableListOf<SubscriptionProduct>(products.monthly).apply {
            products.yearly?.let { add(it) }
            products.threeMonths?.let { add(it) }
        }
        val shopProductIdentifiers = mutableListOf<ShopProductIdentifier>(products.monthly.shopIdentifier).apply {
            products.yearly?.let { product -> add(product.shopIdentifier) }
            products.threeMonths?.let { product -> add(product.shopIdentifier) }
        }
        val purchasesMap = productRepository.queryPurchases(shopProductIdentifiers)
        val purchases = purchasesMap.values.flatten()
        val mostRecentPurchase = purchases.maxByOrNull { it.purchaseTime.epochMillis }

        // Null when there are no purchases, or when the latest purchase matches none of the
        // products.
        return mostRecentPurchase?.let { lastPurchase ->
            subscriptionProducts.find { it.shopIdentifier == lastPurchase.identifier }?.let { product ->
                LastPurchase(
                    product = product,
                    purchase = lastPurchase
                )
            }
        }
    }
}
