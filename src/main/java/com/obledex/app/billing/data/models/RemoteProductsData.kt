/*
 * The top-level JSON object, whose products key holds the list of RemoteProduct entries.
 */
package com.obledex.app.billing.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteProductsData (val products: List<RemoteProduct>)
