/*
 * Wraps the fetch of one paywall type as a suspendable callable object.
 */
package com.obledex.app.billing.data.datasource.adapty

import com.obledex.app.billing.domain.models.PaywallType

private class PaywallFetchBlock(
  private val source: AdaptyShopDataSource,
  private val paywallType: PaywallType
) {
  suspend operator fun invoke() = source.fetchPaywall(paywallType)
}
