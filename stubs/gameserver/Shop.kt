/*
 * The game server stand-in's shop part (see GameServer): holdings, products, asset actions and
 * transactions. None are held yet: their lists are empty, as for a new account.
 */
package gameserver

internal object Shop : Part {
    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "GetHoldings" -> "Holdings" to mapOf("holdings" to emptyList<Any>())
        "GetProducts" -> "Products" to mapOf("products" to emptyList<Any>())
        "GetAssetActions" -> "AssetActions" to mapOf("actions" to emptyList<Any>())
        "GetTransactions" -> "Transactions" to mapOf("transactions" to emptyList<Any>())
        else -> null
    }
}
