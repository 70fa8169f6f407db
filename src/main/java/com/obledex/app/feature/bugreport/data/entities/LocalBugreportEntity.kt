/*
 * Holds a bug report as stored on the device and maps it to the shape sent to the server.
 */
package com.obledex.app.feature.bugreport.data.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class LocalBugreportEntity(
  val id: String,
  val userId: String?,
  val nickname: String?,
  val mailAddress: String?,
  val description: String?,
  val screenshots: List<String>,
  val logs: String,
  val clientVersion: String,
  val matchId: String?,
  val round: Int?,
  val attributes: Map<String, String>?,
  val matchJson: String?,
  val matchLogs: String?,
)

/**
 * Renames mailAddress to email and description to message, and drops screenshots, so the caller
 * must supply images and the report type; tags stay null unless given.
 */
internal fun LocalBugreportEntity.asRemoteEntity(
    type: String,
    images: List<String>?,
    tags: List<String>? = null
) = RemoteBugreportEntity(
    type = type,
    userId = userId,
    nickname = nickname,
    clientVersion = clientVersion,
    email = mailAddress,
    message = description,
    images = images,
    logs = logs,
    matchId = matchId,
    round = round,
    attributes = attributes,
    tags = tags,
    matchJson = matchJson,
    matchLogs = matchLogs,
)
