/*
 * Domain form of the chosen option and contact, with both null by default.
 */
package com.obledex.app.feature.accounttransfer.domain.models

public data class DataTransferOptionData(
    val option: DataTransferOption? = null,
    val contact: String? = null,
)
