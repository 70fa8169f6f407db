package com.obledex.app.feature.bugreport.data.entities

import com.squareup.moshi.JsonClass

/**
 * Stored as JSON; id, screenshots, logs and clientVersion must be present and non-null to read
 * back.
 */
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
