/*
 * Turns a named entry of an animation index into a LottieAnimation, reading its JSON from a
 * directory on disk. The index is checked before any file is read.
 */
package com.obledex.app.core.components.lottie.model

import com.obledex.app.core.utils.IOUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.text.Charsets

data class LottieAnimationPackage(
    val directory: File,
    val index: LottieAnimationIndex,
) {
    suspend fun load(name: String, assetsDirectory: String? = null): LottieAnimation? {
        // Names missing from the index return null without touching the disk.
        val description = index.animations.find { it.name == name } ?: return null

        // Read failures and blank text both yield null rather than an exception.
        val animationJson = withContext(Dispatchers.IO) {
            runCatching {
                val file = File(directory, "$name.json")
                IOUtils.readFileToString(file, Charsets.UTF_8)
            }.getOrNull()
        }?.takeIf { it.isNotBlank() } ?: return null

        // Resolved against the package directory, so "images" becomes an absolute path ending in
        // images.
        val assetsPath = assetsDirectory?.let { File(directory, it).absolutePath }

        return LottieAnimation(
            cacheKey = name,
            description = description,
            json = animationJson,
            assetsDirectory = assetsPath,
        )
    }
}
