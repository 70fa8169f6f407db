/*
 * Describes one bug report body as Moshi reads and writes it: type is required, and every other
 * field is optional and null by default except client, which defaults to "Android".
 */
package com.obledex.app.feature.bugreport.data.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteBugreportEntity(
    val type: String,
    val userId: String? = null,
    val nickname: String? = null,
    val client: String? = "Android",
    val clientVersion: String? = null,
    val email: String? = null,
    val message: String? = null,
    val images: List<String>? = null,
    val logs: String? = null,
    val matchId: String? = null,
    val round: Int? = null,
    val attributes: Map<String, String>? = null,
    val tags: List<String>? = null,
    val matchJson: String? = null,
    val matchLogs: String? = null,
)
