/*
 * Returns the Accounting state it receives unchanged, as a one-argument function object.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.advertisement.domain.AdvertisementState
import kotlin.jvm.internal.Lambda

internal object AccountingIdentity : Lambda<AdvertisementState.Accounting>(1),
    (AdvertisementState.Accounting) -> AdvertisementState.Accounting {

    override fun invoke(
        state: AdvertisementState.Accounting,
    ): AdvertisementState.Accounting = state
}
