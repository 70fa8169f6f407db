/*
 * Holds one JSON string, and Moshi generates its adapter from the annotation.
 */
package com.obledex.app.core.business.gamepackage.impl

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlainGameJson(val json: String)
