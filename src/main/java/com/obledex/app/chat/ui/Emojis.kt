/*
 * Groups three fixed six-emoji lists, each starting with a waving hand, into one list.
 */
package com.obledex.app.chat.ui

internal object Emojis {
    private val EMOJIS_1 = listOf("👋", "🤩", "😱", "🤔", "😧", "😝")
    private val EMOJIS_2 = listOf("👋", "🥳", "😰", "😥", "😊", "🤨")
    private val EMOJIS_3 = listOf("👋", "😀", "😩", "😇", "🤓", "😎")

    val EMOJIS = listOf(EMOJIS_1, EMOJIS_2, EMOJIS_3)
}
