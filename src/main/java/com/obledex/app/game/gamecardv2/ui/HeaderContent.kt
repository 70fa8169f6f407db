/*
 * Pairs start and end title text with an optional language; every field has a default, so the
 * no-argument constructor gives empty titles and no language.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.ui.text.AnnotatedString
import com.obledex.app.core.business.language.model.Language

internal data class HeaderContent(
  val titleStart: AnnotatedString = AnnotatedString(""),
  val titleEnd: AnnotatedString = AnnotatedString(""),
  val language: Language? = null,
)
