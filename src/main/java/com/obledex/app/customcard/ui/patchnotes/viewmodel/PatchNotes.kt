/*
 * Moshi-decoded patch-note record with optional version fields and a required localizations map.
 */
package com.obledex.app.customcard.ui.patchnotes.viewmodel

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class PatchNotes(
    val versionCode: Int?,
    val versionName: String?,
    val localizations: Map<String, String>,
)
