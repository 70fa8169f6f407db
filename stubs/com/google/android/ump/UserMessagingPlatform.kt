// Stand-in for Google's User Messaging Platform (com.google.android.ump): no consent server; no form is required, so none is shown.
package com.google.android.ump

import android.app.Activity
import android.content.Context

object UserMessagingPlatform {
    private var consentInformation: ConsentInformation? = null

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation =
        consentInformation ?: ConsentInformation().also { consentInformation = it }

    /** No form is ever required here, so the listener is told at once that nothing went wrong. */
    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: OnConsentFormDismissedListener) {
        listener.onConsentFormDismissed(null)
    }
}

class ConsentInformation internal constructor() {
    private var updated = false

    /** Ads may be requested once the consent information is known, and no consent is required here. */
    fun canRequestAds(): Boolean = updated

    fun reset() {
        updated = false
    }

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    ) {
        updated = true
        onSuccess.onConsentInfoUpdateSuccess()
    }
}

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class FormError(val errorCode: Int, val message: String)

fun interface OnConsentInfoUpdateSuccessListener {
    fun onConsentInfoUpdateSuccess()
}

fun interface OnConsentInfoUpdateFailureListener {
    fun onConsentInfoUpdateFailure(error: FormError)
}

fun interface OnConsentFormDismissedListener {
    fun onConsentFormDismissed(error: FormError?)
}
