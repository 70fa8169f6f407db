/*
 * Applies message annotations to a text field's display without changing its stored value. filter
 * passes the plain text, payload, link color and link limit to annotate and returns the result.
 */
package com.obledex.app.chat.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

import com.obledex.app.chat.domain.models.ChatMessagePayload

internal class AnnotateTextTransformation(
    val payload: ChatMessagePayload,
    val linkColor: Color,
    val linksAllowed: Int,
) : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val annotatedString = text.text.annotate(
            payload = payload, linkColor = linkColor, linksAllowed = linksAllowed
        )

        // The identity mapping passes cursor and selection offsets through unchanged, so annotate
        // must keep every character at its original index.
        return TransformedText(annotatedString, OffsetMapping.Identity)
    }
}
