/*
 * Runs the purchase check and logs any thrown error rather than propagating it.
 */
package com.obledex.app.billing.impl

private suspend fun DefaultBillingManager.checkPurchasesOrLog() {
    try {
        doCheckPurchases()
    } catch (t: Throwable) {
        logger.error(t) { "unable to check purchases" }
    }
}
