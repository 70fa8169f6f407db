/*
 * Turns one log entry from the game SDK bridge into a JSON-serializable record, adding the user,
 * game, match, round and client version that the entry itself does not carry. valueOf is the only
 * builder shown and fills every field.
 */
package com.obledex.app.game.domain

import com.obledex.app.core.business.game.sdkbridge.MessageLog
import com.obledex.app.core.utils.limit
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Moshi code generation produces this class's JSON adapter; client defaults to "Android" and
 * valueOf never overrides it.
 */
@JsonClass(generateAdapter = true)
data class SdkLog(
    val referenceId: String,
    val level: String,
    val clientDate: Date,
    val userId: String,
    val gameId: String,
    val gameVersion: String,
    val matchId: String,
    val round: Int,
    val message: String,
    val stack: List<String>,
    val fileName: String,
    val lineNumber: Int,
    val columnNumber: Int,
    val eloCoreVersion: String,
    val userAgent: String,
    val client: String = "Android",
    val clientVersion: String
) {
    companion object {
        /**
         * clientDate is stamped when this runs, not when the entry was logged; the stack passes
         * through limit(30); null fileName and userAgent become "<null>", and null lineNumber and
         * columnNumber become -1, so no field is null.
         */
        fun valueOf(
            log: MessageLog,
            referenceId: String,
            userId: String,
            gameId: String,
            gameVersion: String,
            matchId: String,
            round: Int,
            clientVersion: String
        ): SdkLog =
            SdkLog(
                referenceId = referenceId,
                level = log.level,
                clientDate = Date(),
                userId = userId,
                gameId = gameId,
                gameVersion = gameVersion,
                matchId = matchId,
                round = round,
                message = log.message,
                stack = log.stack.limit(30),
                fileName = log.fileName ?: "<null>",
                lineNumber = log.lineNumber ?: -1,
                columnNumber = log.columnNumber ?: -1,
                eloCoreVersion = log.eloCoreVersion,
                userAgent = log.userAgent ?: "<null>",
                clientVersion = clientVersion
            )
    }
}
