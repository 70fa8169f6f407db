/*
 * Decides which link preview attachment a text message draft should carry, based on the first link
 * Linkify finds in the text. create answers at once, while createAsync runs the same decision
 * after a 150 ms pause in coroutineScope and reports through onFinished. Both work with a pair of
 * the attachment to show and the removed attachment to remember, so a removed preview stays
 * suppressed while its URL is still the first link. The job field holds the pending delayed
 * launch; dispose clears it.
 */
package com.obledex.app.chat.bloc

import androidx.compose.ui.text.input.TextFieldValue

import com.obledex.app.chat.domain.Linkify
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.chat.domain.models.ChatMessagePayload.Text
import com.obledex.app.core.business.chat.ChatMessagePayload.Attachment
import com.obledex.app.core.business.chat.ChatMessagePayload.UrlAttachment
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.AutoCancelJobDelegate

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LinkPreviewHandler(private val coroutineScope: CoroutineScope) {

    private val logger: Logger = EloLogger()

    /**
     * Every assignment, including null, goes through AutoCancelJobDelegate; createAsync and
     * dispose only ever replace this value.
     */
    private var job by AutoCancelJobDelegate()

    fun create(
        text: TextFieldValue,
        payload: ChatMessagePayload,
        removedAttachment: Attachment?,
        linksAllowed: Int
    ): Pair<Attachment?, Attachment?> {
        // Only text payloads get link previews; for any other payload no attachment is returned
        // and the removed one is passed back unchanged.
        if (payload !is Text) {
            return null to removedAttachment
        }

        // A non-URL attachment takes precedence and is kept without scanning the text.
        if (payload is Text && payload.attachment != null && payload.attachment !is UrlAttachment) {
            return payload.attachment to removedAttachment
        }

        val attachment = (payload as? Text)?.attachment as? UrlAttachment
        val linkSpec = findFirstUrl(text, linksAllowed)

        // The removed preview is remembered only while its URL is still the first link; once the
        // link changes or disappears it is forgotten, so the new link gets a preview again.
        val removed = (removedAttachment as? UrlAttachment)
            ?.takeIf { it.url == linkSpec }

        logger.debug { "create: url=$linkSpec; removed=${removed?.url}" }

        // Same URL as the current preview and the removed one still kept: return the existing
        // attachment instance rather than a fresh one.
        if (attachment?.url == linkSpec && removed === removedAttachment) {
            return attachment to removed
        } else if (removed != null && removed === removedAttachment && linkSpec != null) {
            return null to removed
        }

        // Otherwise preview the found link, or none when the text has no allowed link.
        return linkSpec?.let { UrlAttachment(url = it) } to removed
    }

    fun createAsync(
        text: TextFieldValue,
        payload: ChatMessagePayload,
        removedAttachment: Attachment?,
        linksAllowed: Int,
        onFinished: (Attachment?, Attachment?) -> Unit
    ) {
        // Non-text payloads and non-URL attachments end here with job set to null, so onFinished
        // is not called for this input.
        if (payload !is Text) {
            job = null
            return
        }

        if (payload is Text && payload.attachment != null && payload.attachment !is UrlAttachment) {
            job = null
            return
        }

        job = coroutineScope.launch {
            // The 150 ms wait absorbs fast typing; the text and payload used afterwards are the
            // values passed to this call, not later edits.
            delay(150.milliseconds)

            val attachment = (payload as? Text)?.attachment as? UrlAttachment
            val linkSpec = findFirstUrl(text, linksAllowed)

            val removed = (removedAttachment as? UrlAttachment)
                ?.takeIf { it.url == linkSpec }

            logger.debug { "create: url=$linkSpec; removed=${removed?.url}" }

            if (attachment?.url == linkSpec && removed === removedAttachment) {
                // Unlike create, an unchanged result does not call onFinished at all, so the
                // caller keeps its current state.
                return@launch
            } else if (removed != null && removed === removedAttachment && linkSpec != null) {
                onFinished(null, removed)
                return@launch
            }

            onFinished(linkSpec?.let { UrlAttachment(url = it) }, removed)
        }
    }

    private fun findFirstUrl(
        text: TextFieldValue,
        linksAllowed: Int
    ): String? {
        // linksAllowed is passed as Linkify's mask, choosing which kinds of links count; the
        // result is null when none match.
        return Linkify.findFirstLink(text.text, mask = linksAllowed)?.url
    }

    fun dispose() {
        // Call when the owner goes away so no pending preview job is kept.
        job = null
    }
}
