/*
 * Payload queued with the SetDataTransferOption command, in which contact may be left out.
 */
package com.obledex.app.feature.accounttransfer.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SetDataTransferOptionData(val option: String, val contact: String? = null)
