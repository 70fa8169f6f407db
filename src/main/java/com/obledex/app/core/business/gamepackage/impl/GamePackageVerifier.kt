/*
 * Checks that an unpacked game package directory is complete by reading its package.json and
 * confirming that each listed file exists. Entries ending in .DS_Store and paths starting with
 * /marketing are ignored. Any failure to open or parse package.json makes the directory invalid
 * instead of throwing.
 */
package com.obledex.app.core.business.gamepackage.impl

import com.obledex.app.core.business.gamepackage.api.PackageJson
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.logging.EloLogger
import org.koin.core.component.KoinComponent
import java.io.File
import java.io.FileInputStream

class GamePackageVerifier(
    private val jsonUtils: JsonUtils,
) : KoinComponent {

    private val logger = GamePackageVerifier::class.java.EloLogger()

    fun verify(directory: File): Boolean {
        logger.verbose("{}: verify", directory.absolutePath)
        val json = try {
            loadPackageJson(directory)
        } catch (t: Throwable) {
            logger.error("{}: unable to load package.json: {}", directory.absolutePath, t.message ?: t)
            return false
        }
        // Returns false at the first missing needed file, and an empty file list passes.
        json.files.filter(::isFileNeeded).forEach {
            if (!File(directory, it).exists()) {
                logger.error("{}: missing file {}", directory.absolutePath, it)
                return false
            }
        }
        return true
    }

    /**
     * Files matched here are not required to exist on disk for the package to count as complete.
     */
    private fun isFileNeeded(fileName: String) =
        !fileName.endsWith(".DS_Store") && !fileName.startsWith("/marketing")

    private fun loadPackageJson(directory: File) =
        FileInputStream(File(directory, "package.json")).use {
            jsonUtils.deserialize<PackageJson>(it)
        }
}
