package com.obledex.app.advertisement.domain

// In AdvertisementBloc
internal fun AdvertisementState.Accounting.withFactor(factor: Float) =
        copy(adDurationFactor = factor)
