/*
 * Adds styling and optional click annotations to an AnnotatedString builder for user mentions and
 * links inside message text. The message text may already sit after other content in the builder,
 * so every offset is shifted by textStart. Any span whose shifted range falls outside the
 * builder's current length is skipped, not applied.
 */
package com.obledex.app.chat.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration

import com.obledex.app.chat.domain.Linkify
import com.obledex.app.chat.domain.indexOfReference
import com.obledex.app.core.business.chat.ChatMessagePayload

fun AnnotatedString.Builder.addUserReference(
    text: String,
    referenceIndex: Int,
    reference: ChatMessagePayload.UserReference,
    color: Color,
    backgroundColor: Color = Color.Unspecified,
    textStart: Int = 0,
    withAnnotation: Boolean = false,
): AnnotatedString.Builder {
    // The position comes from the unshown indexOfReference. A negative result means no span is
    // added.
    val nameStart = text.indexOfReference(referenceIndex)
    if (nameStart >= 0) {
        val start = nameStart + textStart
        // The span covers the name plus one more character. For example, nameStart 4, name "ann"
        // and textStart 10 give the range 14 to 18.
        val end = nameStart + reference.name.length + 1 + textStart
        if (start < length && end <= length) {
            addStyle(SpanStyle(color = color, background = backgroundColor), start = start, end = end)
            // The "userId" tag lets a click handler read the referenced user's id back from this
            // range.
            if (withAnnotation) addStringAnnotation("userId", reference.userId, start, end)
        }
    }
    return this
}

fun AnnotatedString.Builder.addLinks(
    color: Color,
    links: List<Linkify.LinkSpec>,
    textStart: Int = 0,
    withAnnotation: Boolean = false,
): AnnotatedString.Builder {
    // Link offsets are relative to the link's own text, so each one is shifted by textStart before
    // the bounds check.
    if (links.isNotEmpty()) {
        for (link in links) {
            val start = link.start + textStart
            val end = link.end + textStart
            if (start < length && end <= length) {
                addStyle(SpanStyle(color = color, textDecoration = TextDecoration.Underline), start = start, end = end)
                // The "url" tag stores the link target for lookup when a click lands on this
                // range.
                if (withAnnotation) addStringAnnotation("url", link.url, start, end)
            }
        }
    }
    return this
}

fun AnnotatedString.Builder.addLinks(
    text: String,
    color: Color,
    textStart: Int = 0,
    linksAllowed: Int,
    withAnnotation: Boolean = false,
): AnnotatedString.Builder {
    // This overload finds the links itself with Linkify.findLinks, passing linksAllowed through.
    // It then styles them exactly as the list-taking overload does.
    val links = Linkify.findLinks(text, linksAllowed)
    if (links.isNotEmpty()) {
        for (link in links) {
            val start = link.start + textStart
            val end = link.end + textStart
            if (start < length && end <= length) {
                addStyle(SpanStyle(color = color, textDecoration = TextDecoration.Underline), start = start, end = end)
                if  (withAnnotation) addStringAnnotation("url", link.url, start, end)
            }
        }
    }
    return this
}
