/*
 * Finds, indexes and counts cards by their cardStackAnimation, optionally skipping those marked
 * REMOVE, so results line up with CardStackLayout's indexes.
 */
@file:JvmName("CardStackLayoutKt")

package com.obledex.app.core.components.cardstack.view

import android.view.View

internal fun getTopCard(cards: ArrayList<View>): View? {
    return cards.firstOrNull { it.cardStackAnimation != CardStackAnimation.REMOVE }
}

internal fun cardIndex(
    cards: ArrayList<View>,
    cardView: View,
    excludeRemoved: Boolean = false
) = cards.filter { !excludeRemoved || it.cardStackAnimation != CardStackAnimation.REMOVE }.indexOf(cardView)

internal fun getNonRemovingCardsSize(cards: ArrayList<View>): Int {
    return cards.count { it.cardStackAnimation != CardStackAnimation.REMOVE }
}
