/*
 * Returns the character position of the zero-based Nth '@' in the string, or -1 when the string
 * has fewer.
 */
package com.obledex.app.chat.domain

internal fun String.indexOfReference(referenceIndex: Int): Int {
    var index = 0
    for ((i, c) in this.withIndex()) {
        if (index == referenceIndex && c == '@') {
            return i
        } else if (c == '@') {
            index += 1
            continue
        }
    }
    return -1
}
