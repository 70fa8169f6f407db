/*
 * Holds one game move for Moshi: its index, type, optional player index, info and secret maps,
 * shareSecret list and creation date.
 */
package com.obledex.app.core.business.game.model

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Move(
    val index: Int = 0,

    val type: String,

    val playerIndex: Int? = null,

    val info: Map<String, Any>? = null,

    val secret: Map<String, Any>? = null,

    val shareSecret: List<Int>? = null,

    val creationDate: Date = Date()
) {
    /**
     * Leaves out info, secret, shareSecret and creationDate from the text.
     */
    override fun toString(): String {
        return "{" +
                "index=$index," +
                "type=$type," +
                "playerIndex=$playerIndex" +
                "}"
    }
}
