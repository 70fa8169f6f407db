/*
 * Builds file URLs for files bundled in the app's assets folder.
 */
package com.obledex.app.core.android.utils

object AssetUrls {

    fun create(filename: String) = """file:///android_asset/${filename}"""
}
