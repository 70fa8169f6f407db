/*
 * Lets instances be called like a suspend function that receives a ProductStoreKey.
 */
package com.obledex.app.billing.data.repository

internal class DefaultProductRepositoryStoreAction {
    suspend operator fun invoke(key: ProductStoreKey) {
    }
}
