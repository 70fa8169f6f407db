/*
 * Stores billing data (a shop paywall per paywall type, remote products, asset actions and
 * holdings) as keyed entries in one ObjectBox-backed store named "product". Each kind has a stream
 * method emitting nullable values and a put that replaces the whole entry. Asset actions and
 * holdings also have a read-modify-write update. Initialization is launched at construction and
 * not awaited, so it is not ordered before the first call.
 */
package com.obledex.app.billing.data.datasource.local

import com.obledex.app.billing.data.models.RemoteProduct
import com.obledex.app.billing.data.models.ShopPaywall
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.get
import kotlin.reflect.typeOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow

class LocalProductDataSource(
    applicationScope: ApplicationScope,
) {

    private val dao = ObjectBoxDao("product")

    init {
        applicationScope.launch {
            dao.initialize(version = DataVersion)
        }
    }

    fun streamShopPaywallByType(type: PaywallType): Flow<ShopPaywall?> {
        // The key is the enum constant's name, so each PaywallType has one slot, and renaming a
        // constant leaves its old entry unreachable.
        return dao.stream(key = type.name, type = typeOf<ShopPaywall>())
    }

    suspend fun putShopPaywall(
        type: PaywallType,
        shopPaywall: ShopPaywall
    ) {
        dao.put(key = type.name, data = shopPaywall)
    }

    fun streamRemoteProducts(): Flow<List<RemoteProduct>?> {
        return dao.stream(key = RemoteProductsKey, type = typeOf<List<RemoteProduct>>())
    }

    suspend fun putRemoteProducts(products: List<RemoteProduct>) {
        dao.put(key = RemoteProductsKey, data = products)
    }

    fun streamAssetActions(): Flow<List<AssetAction>?> {
        return dao.stream(key = AssetActionsKey, type = typeOf<List<AssetAction>>())
    }

    suspend fun putAssetActions(actions: List<AssetAction>) {
        dao.put(key = AssetActionsKey, data = actions)
    }

    suspend fun updateAssetAction(action: AssetAction) {
        // If no list is stored yet, the update is dropped rather than starting a new list.
        val actions = dao.get<List<AssetAction>>(
            key = AssetActionsKey,
            type = typeOf<List<AssetAction>>(),
            false
        ) ?: return
        // Removes every entry with the same actionId and then appends the new one, so it moves to
        // the end: updating a2 in [a1, a2, a3] gives [a1, a3, a2'].
        val updated = actions.filterNot { it.actionId == action.actionId } + action
        dao.put(key = AssetActionsKey, data = updated)
    }

    fun streamHoldings(): Flow<List<Holding>?> {
        return dao.stream(key = HoldingsKey, type = typeOf<List<Holding>>())
    }

    suspend fun putHoldings(holdings: List<Holding>) {
        dao.put(key = HoldingsKey, data = holdings)
    }

    suspend fun updateHolding(holding: Holding) {
        val holdings = dao.get<List<Holding>>(
            key = HoldingsKey,
            type = typeOf<List<Holding>>(),
            false
        ) ?: return
        // Matches on asset in the same way, so at most one holding per asset survives and it ends
        // up last.
        val updated = holdings.filterNot { it.asset == holding.asset } + holding
        dao.put(key = HoldingsKey, data = updated)
    }

    suspend fun deleteStoreKey(key: String) {
        // Takes any raw key, including a paywall type's name or the constants below.
        dao.remove(key)
    }

    internal companion object {
        const val DataVersion = 3
        const val RemoteProductsKey = "RemoteProducts"
        const val AssetActionsKey = "AssetActions"
        const val HoldingsKey = "Holdings"
    }
}
