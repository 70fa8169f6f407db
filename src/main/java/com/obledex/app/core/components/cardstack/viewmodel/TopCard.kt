/*
 * Immutable snapshot of the top card: an optional card model plus focus and expanded flags, all
 * defaulting to empty or false.
 */
package com.obledex.app.core.components.cardstack.viewmodel

import com.obledex.app.core.business.cardstack.CardModel

data class TopCard(
    val cardModel: CardModel? = null,
    val focusMode: Boolean = false,
    val cardStackExpanded: Boolean = false,
)
