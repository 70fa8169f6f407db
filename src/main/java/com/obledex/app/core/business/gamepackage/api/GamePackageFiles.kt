package com.obledex.app.core.business.gamepackage.api

import com.squareup.moshi.JsonClass
import java.io.File

@JsonClass(generateAdapter = true)
data class GamePackageFiles(
    val dir: File,
    val size: Int,
    val language: String
) {
    /**
     * Computed once at construction, unlike the getters below, which rebuild their value on each
     * access. For example, dir /data/g with language de gives the manual path
     * /data/g/manual/manual_de.html.
     */
    val gameUrl = "file://${dir.absolutePath}/index.html"
    val canonicalizedRoot
        get() = "${dir.absolutePath}/"

    fun get(child: String) = File(dir, child)
    val indexHtml: File
        get() = File(dir, "index.html")
    val gameJson: File
        get() = File(dir, "game.json")
    val manual: File
        get() = File(dir, "manual/manual_$language.html")
    val manualUrl: String
        get() = "file://" + manual.absolutePath
    val howto: File
        get() = File(dir, "assets/howto/howto_$language.png")

    fun toUrl(file: File) = "file://" + file.absolutePath
}
