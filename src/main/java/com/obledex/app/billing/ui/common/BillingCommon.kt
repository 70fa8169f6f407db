/*
 * Converts strings with #-delimited icon tokens into annotated text with inline icon placeholders.
 * rememberTextWithIcons pairs that text with the shared iconInlineContent map, which the rendering
 * Text also needs. A token becomes an icon only if it exactly matches a map key.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.em
import com.obledex.app.ui.assets.R

/** Replaces :token: surrounded by # with iconInlineContent */
@Composable
fun rememberTextWithIcons(text: String): Pair<AnnotatedString, Map<String, InlineTextContent>> =
  Pair(rememberAnnotatedStringWithIcons(text), iconInlineContent)

/**
 * The result is remembered per text value. For example, "Buy #:gem:# now" splits into "Buy ",
 * ":gem:" and " now", and the middle part becomes inline content. Every '#' is dropped, so "a#b#c"
 * renders as "abc". A bare ":gem:" with no '#' around it stays plain text.
 */
@Composable
@Suppress("NestedBlockDepth")
fun rememberAnnotatedStringWithIcons(text: String): AnnotatedString = remember(text) {
  buildAnnotatedString {
    text.split('#').forEach { token ->
      when (token) {
        in iconInlineContent -> appendInlineContent(token)
        else -> append(token)
      }
    }
  }
}

/**
 * Each key is both the token to match and the inline content id. Placeholder sizes are in em, so
 * the icons scale with font size.
 */
val iconInlineContent = mapOf<String, InlineTextContent>(
  ":gem:" to InlineTextContent(
    Placeholder(
      width = 1.2.em,
      height = 1.2.em,
      placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
    )
  ) {
    // An Unspecified tint keeps the gem drawable's own colors.
    Icon(
      painterResource(R.drawable.icon_gem),
      contentDescription = null,
      modifier = Modifier.fillMaxSize(),
      tint = Color.Unspecified
    )
  },
  ":heart:" to InlineTextContent(
    Placeholder(
      width = 0.8.em,
      height = 0.8.em,
      placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
    )
  ) {
    // keeps the default content tint
    Icon(
      painterResource(R.drawable.icon_favorite_filled),
      contentDescription = null,
      modifier = Modifier.fillMaxSize()
    )
  }
)
