/*
 * Holds the details of a remote game package as read from JSON; only packageId and packageVersion
 * are required, and every other field defaults to null when absent.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import com.obledex.app.core.business.gamepackage.GameCategory
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class RemotePackageDetail(
  val packageId: String,
  val packageVersion: String,
  val sizes: List<Int>? = null,
  val updateDate: Date? = null,
  val releaseDate: Date? = null,
  val featureDate: Date? = null,
  val startDate: Date? = null,
  val endDate: Date? = null,
  val previewDate: Date? = null,
  val tags: List<GameCategory>? = null,
  val keywords: List<String>? = null,
  val gameDescriptor: GameJson? = null,
)
