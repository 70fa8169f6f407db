/*
 * Returns any AdvertisementState it receives unchanged, as a one-argument function object.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.advertisement.domain.AdvertisementState
import kotlin.jvm.internal.Lambda

internal object AdvertisementStateIdentity : Lambda<AdvertisementState>(1), (AdvertisementState) -> AdvertisementState {

    override fun invoke(state: AdvertisementState): AdvertisementState =
        state
}
