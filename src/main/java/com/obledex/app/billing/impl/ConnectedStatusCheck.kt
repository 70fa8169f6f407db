/*
 * Reports whether a billing status code equals OK; every other code, including
 * SERVICE_DISCONNECTED, counts as not connected.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.BillingClient

class ConnectedStatusCheck {

    suspend operator fun invoke(
        status: Int,
    ): Boolean = status == BillingClient.BillingResponseCode.OK
}
