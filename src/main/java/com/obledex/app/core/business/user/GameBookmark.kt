package com.obledex.app.core.business.user

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Represents a bookmark of a game.
 *
 * @property packageId the package id of the game.
 * @property creationDate the date when the bookmark was created.
 * @property type the type of the bookmark.
 */
@JsonClass(generateAdapter = true)
data class GameBookmark(
    val packageId: String,
    val creationDate: Date,
    val type: GameBookmarkType
)
