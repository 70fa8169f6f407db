package com.obledex.app.feature.shop.ui.shop.viewmodel

/**
 * Helper : renvoie un bloc suspendu qui n'exécute [block] que si l'état reçu est
 * [ShopViewModel.State.Loaded], et renvoie son résultat ; sinon renvoie null.
 */
internal inline fun updateStateOf(
    crossinline block: suspend (ShopViewModel.State.Loaded) -> ShopViewModel.State?,
): suspend (ShopViewModel.State?) -> ShopViewModel.State? = { state ->
    val s = state as? ShopViewModel.State.Loaded
    if (s != null) block(s) else null
}
