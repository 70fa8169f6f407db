package com.obledex.app.chat.bloc

import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.business.chat.ChatMessagePayload as CoreChatMessagePayload

/**
 * Searches backwards from [index] for [c] and returns its position, or -1 if not found.
 */
fun String.indexOfReversed(index: Int, c: Char): Int {
    if (isEmpty()) return -1
    // A negative index skips the loop, and positions past the end are passed over, so "a.b" with
    // index 9 gives 1.
    for (i in index downTo 0) {
        if (i < length && this[i] == c) return i
    }
    return -1
}

fun String.stripEloAppLinkIfNeeded(payload: ChatMessagePayload?): String{
    val attachment = (payload as? ChatMessagePayload.Text)?.attachment as? CoreChatMessagePayload.UrlAttachment
    return if (attachment != null && EloUrls.isEloAppLink(attachment.url)){
        // The URL is stripped only at the start or end; one in the middle stays.
        removePrefix(attachment.url).removeSuffix(attachment.url).trim()
    }else{
        this
    }
}
