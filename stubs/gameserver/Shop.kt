/*
 * The game server stand-in's shop part (see GameServer): holdings, products, asset actions,
 * transactions, redeem codes and decoration assets.
 *   - the tester's data: "products" (the app's RemoteProduct: productId, shopIdentifier, assets, tags),
 *     "assetActions" (RemoteAction: actionId, assets, client, applicable; "once": true for an action
 *     that each user may apply once, such as UnlockTournaments), "redeemCodes" (CodeRedeemedData: code,
 *     assets), "holdings" (Holding: what a new account holds) and the decoration assets of the remote
 *     config (the "remoteConfig" entry decoration_assets_configuration: RemoteDecorationAssetList);
 *   - the state: "holdings" (userId to asset name to count) and "transactions" (transactionId to the
 *     app's RemoteTransaction), from which redeemed codes and applied actions are read;
 *   - a change of holdings is pushed to the user as HoldingsUpdated (the changed holdings and the
 *     transaction), as the live server does;
 *   - POST /adapty/webhook: the store's stand-in (com.adapty) tells of a paid purchase, as the live
 *     store tells the live server: the product's assets are credited once per store transaction.
 */
package gameserver

import gameserver.GameServer.error
import gameserver.GameServer.reply
import gameserver.GameServer.table
import gameserver.GameServer.testerData
import java.time.Instant
import java.util.UUID
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

internal object Shop : Part {
    private val transactions get() = table("transactions")

    override fun serve(request: RecordedRequest, path: String, body: Map<String, Any?>): MockResponse? = when {
        request.method == "POST" && path == "/adapty/webhook" -> {
            val userId = body["customerUserId"] as? String
            val transactionId = body["vendorTransactionId"] as? String
            val product = testerData("products").map { it as Map<*, *> }.firstOrNull { it["shopIdentifier"] == body["vendorProductId"] }
            when {
                userId == null || Accounts.user(userId) == null -> reply(404, error("UnknownUser", "no user $userId"))
                product == null || transactionId == null -> reply(404, error("UnknownProduct", "no product ${body["vendorProductId"]}"))
                // the store may tell of one payment more than once; it is credited once
                transactionId !in transactions -> {
                    change(userId, assets(product["assets"]), "StorePayment", product["productId"] as String?, transactionId = transactionId)
                    reply(200, null)
                }
                else -> reply(200, null)
            }
        }
        else -> null
    }

    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "GetHoldings" -> "Holdings" to mapOf("holdings" to holdings(userId).map { (asset, count) -> holding(asset, count) })
        "GetProducts" -> "Products" to mapOf("products" to testerData("products"))
        "GetAssetActions" -> "AssetActions" to mapOf("actions" to testerData("assetActions").map { action(userId, it as Map<*, *>) })
        "ApplyAssetAction" -> applyAction(userId, data["actionId"] as? String, data["purpose"] as? String)
        "RedeemCode" -> {
            val code = (data["code"] as? String)?.trim()
            val redeemCode = testerData("redeemCodes").map { it as Map<*, *> }.firstOrNull { it["code"] == code }
            when {
                redeemCode == null -> "Error" to error("InvalidCode", "unknown code $code")
                userTransactions(userId).any { it["type"] == "RedeemCode" && it["subtype"] == code } ->
                    "Error" to error("CodeAlreadyRedeemed", "code $code was redeemed already")
                else -> {
                    change(userId, assets(redeemCode["assets"]), "RedeemCode", code)
                    "CodeRedeemed" to redeemCode
                }
            }
        }
        "GetTransactions" -> {
            val found = (data["selectors"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().flatMap { selector ->
                val newestFirst = userTransactions(userId).sortedByDescending { Instant.parse(it["date"] as String) }
                when (selector["type"]) {
                    "Unseen" -> newestFirst.filter { it["unseen"] == true }
                    "Latest" -> {
                        val after = (selector["after"] as? Map<*, *>)?.get("transactionId")
                        val page = if (after == null) newestFirst else newestFirst.dropWhile { it["transactionId"] != after }.drop(1)
                        page.take((selector["limit"] as? Number)?.toInt() ?: page.size)
                    }
                    else -> emptyList()
                }
            }
            "Transactions" to mapOf("transactions" to found.distinctBy { it["transactionId"] })
        }
        "MarkTransactionsAsSeen" -> {
            (data["transactionIds"] as? List<*>).orEmpty().forEach { id ->
                transactions[id]?.takeIf { it["userId"] == userId }?.set("unseen", false)
            }
            "Ack" to null
        }
        "BuyDecorationAsset" -> buyDecorationAsset(userId, data["decorationAssetId"] as? String)
        "SetAvatarDecorationAsset" -> wear(userId, "avatarDecorationAsset", data["decorationAssetId"] as? String)
        "SetProfileHeaderAsset" -> wear(userId, "profileHeaderAsset", data["decorationAssetId"] as? String)
        else -> null
    }

    /** The holdings of [userId]: asset name to count (what the tester's data gives a new account, until a change). */
    @Suppress("UNCHECKED_CAST")
    private fun holdings(userId: String): MutableMap<String, Any?> = table("holdings").getOrPut(userId) {
        testerData("holdings").map { it as Map<*, *> }.associateTo(LinkedHashMap()) { it["asset"] as String to it["count"] }
    }

    private fun holding(asset: String, count: Any?) = mapOf("asset" to asset, "count" to count, "date" to null)

    @Suppress("UNCHECKED_CAST")
    private fun assets(assets: Any?): Map<String, Long> =
        (assets as? Map<String, Any?>).orEmpty().mapValues { (_, count) -> (count as Number).toLong() }

    private fun userTransactions(userId: String) = transactions.values.filter { it["userId"] == userId }

    /**
     * Adds [assets] (a negative count takes away) to the holdings of [userId] as one transaction,
     * pushed to the user with the changed holdings; refused (null) when a holding would fall below zero.
     */
    fun change(
        userId: String, assets: Map<String, Long>, type: String, subtype: String?, purpose: String? = null,
        transactionId: String = UUID.randomUUID().toString(),
    ): Map<String, Any?>? {
        val holdings = holdings(userId)
        val counts = assets.mapValues { (asset, count) -> ((holdings[asset] as? Number)?.toLong() ?: 0) + count }
        if (counts.values.any { it < 0 }) return null
        holdings.putAll(counts)
        val transaction = mutableMapOf<String, Any?>(
            "userId" to userId, "transactionId" to transactionId, "date" to Instant.now().toString(), "assets" to assets,
            "type" to type, "subtype" to subtype, "purpose" to purpose, "unseen" to true,
        )
        transactions[transactionId] = transaction
        GameServer.push(userId, "HoldingsUpdated", mapOf("holdings" to counts.map { (asset, count) -> holding(asset, count) }, "transaction" to transaction))
        return transaction
    }

    /** The tester's [action] as [userId] sees it: an action to apply once is no longer applicable once applied. */
    private fun action(userId: String, action: Map<*, *>): Map<*, *> {
        val applied = action["once"] == true && userTransactions(userId).any { it["type"] == "AssetAction" && it["subtype"] == action["actionId"] }
        return action.filterKeys { it != "once" } + mapOf("applicable" to (action["applicable"] == true && !applied))
    }

    private fun applyAction(userId: String, actionId: String?, purpose: String?): Pair<String, Any?> {
        val tester = testerData("assetActions").map { it as Map<*, *> }.firstOrNull { it["actionId"] == actionId }
            ?: return "Error" to error("UnknownAction", "no action $actionId")
        val action = action(userId, tester)
        return when {
            action["applicable"] != true -> "Error" to error("RewardAlreadyRedeemed", "action $actionId is not applicable")
            change(userId, assets(action["assets"]), "AssetAction", actionId, purpose) == null ->
                "Error" to error("InsufficientHoldings", "too few assets for action $actionId")
            else -> "AssetActionApplied" to mapOf("action" to action(userId, tester))
        }
    }

    /** The decoration assets of the tester's remote config (RemoteDecorationAsset's JSON fields). */
    private fun decorationAssets(): List<Map<*, *>> = testerData("remoteConfig").map { it as Map<*, *> }
        .filter { it["key"] == "decoration_assets_configuration" }
        .flatMap { (((it["value"] as? String)?.let(GameServer::parse) ?: it["value"] as? Map<*, *>)?.get("decorationAssets") as? List<*>).orEmpty() }
        .map { it as Map<*, *> }

    /** Buys a decoration asset for its price (its assets in the remote config), refused when the holdings are too few. */
    private fun buyDecorationAsset(userId: String, identifier: String?): Pair<String, Any?> {
        val asset = decorationAssets().firstOrNull { it["identifier"] == identifier }
            ?: return "Error" to error("UnknownDecorationAsset", "no decoration asset $identifier")
        val user = Accounts.user(userId)!!
        val owned = (user["decorationAssets"] as? List<*>).orEmpty()
        if (identifier !in owned) {
            val price = assets(asset["assets"]).mapValues { (_, count) -> -count }
            val subtype = if (asset["type"] == "AvatarDecoration") "AvatarDecoration" else "ProfileHeader"
            change(userId, price, "DecorationAsset", subtype)
                ?: return "Error" to error("InsufficientHoldings", "too few jewels for decoration asset $identifier")
            user["decorationAssets"] = owned + identifier
        }
        return "UserUpdated" to mapOf("user" to user)
    }

    /** Wears (or, with null, takes off) an owned decoration asset as the user's [slot]. */
    private fun wear(userId: String, slot: String, identifier: String?): Pair<String, Any?> {
        val user = Accounts.user(userId)!!
        if (identifier != null && identifier !in (user["decorationAssets"] as? List<*>).orEmpty()) {
            return "Error" to error("DecorationAssetNotOwned", "decoration asset $identifier is not owned")
        }
        user[slot] = identifier
        return "UserUpdated" to mapOf("user" to user)
    }
}
