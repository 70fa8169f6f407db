/*
 * A Boolean callback that ignores its argument, for callers that need a handler doing nothing.
 */
package com.obledex.app.screens.rankings.view

internal object RankingItemNoOpCallback : (Boolean) -> Unit {
    override fun invoke(ignored: Boolean) { }
}
