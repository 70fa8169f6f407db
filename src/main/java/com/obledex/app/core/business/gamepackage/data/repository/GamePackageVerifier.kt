/*
 * Checks that an unpacked game package directory has every file its package.json lists, skipping
 * .DS_Store entries and paths under /marketing. verify loads the manifest first, then returns
 * false on a load failure or at the first missing file, logging the reason either way.
 */
package com.obledex.app.core.business.gamepackage.data.repository

import com.obledex.app.core.business.gamepackage.domain.models.PackageJson
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger

import java.io.File

import kotlin.reflect.typeOf

class GamePackageVerifier(private val jsonUtils: JsonUtils) {
    private val logger: Logger = EloLogger()

    fun verify(directory: File): Boolean {
        logger.verbose("{}: verify", directory.absolutePath)

        val json = try {
            loadPackageJson(directory)
        } catch (e: Throwable) {
            logger.error("{}: unable to load package.json: {}", directory.absolutePath, e.message ?: e)
            return false
        }

        val files = json.files
            .filter { isFileNeeded(it) }

        files.forEach {
            val file = File(directory, it)
            if (!file.exists()) {
                logger.error("{}: missing file {}", directory.absolutePath, it)
                return false
            }
        }

        return true
    }

    /**
     * Only names starting exactly with /marketing are dropped, so marketing/x without the slash is
     * still required.
     */
    private fun isFileNeeded(fileName: String): Boolean =
        !fileName.endsWith(".DS_Store")
                && !fileName.startsWith("/marketing")

    /**
     * Throws if package.json is absent or malformed; verify catches this and reports failure.
     */
    private fun loadPackageJson(directory: File): PackageJson =
        File(directory, "package.json").inputStream().use {
            jsonUtils.deserialize(it, typeOf<PackageJson>()) as PackageJson
        }
}
