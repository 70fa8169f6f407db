package com.obledex.app.core.business.gamepackage.domain.models

import com.squareup.moshi.JsonClass
import java.io.File

@JsonClass(generateAdapter = true)
data class GamePackageFiles(
    val dir: File,
    val size: Int,
    val language: String,
) {
    /**
     * Fixed at construction, unlike the getters below, which rebuild their File on every access.
     */
    val gameUrl: String = "file://${dir.absolutePath}/index.html"

    val indexHtml get() = File(dir, "index.html")
    val gameJson get() = File(dir, "game.json")
    val manual get() = File(dir, "manual/manual_$language.html")
    val manualUrl get() = "file://${manual.absolutePath}"

    val howto get() = File(dir, "assets/howto/howto_$language.png")

    fun get(child: String) = File(dir,child)

    /**
     * The trailing slash means a prefix test does not also match a sibling directory whose name
     * starts with dir's name.
     */
    val canonicalizedRoot get() = dir.absolutePath + "/"
    fun toUrl(file: File): String = "file://${file.absolutePath}"
}
