/*
 * Maps a count to a card icon drawable: zero gives the plain icon, one to nine give their numbered
 * variants, and any other value, negatives included, gives icon_card_99.
 */
package com.obledex.app.core.android.drawable

import com.obledex.app.ui.assets.R

object IconCard {
    fun iconCardResId(count: Int): Int {
        return when (count) {
            0 -> R.drawable.icon_card
            1 -> R.drawable.icon_card_1
            2 -> R.drawable.icon_card_2
            3 -> R.drawable.icon_card_3
            4 -> R.drawable.icon_card_4
            5 -> R.drawable.icon_card_5
            6 -> R.drawable.icon_card_6
            7 -> R.drawable.icon_card_7
            8 -> R.drawable.icon_card_8
            9 -> R.drawable.icon_card_9
            else -> R.drawable.icon_card_99
        }
    }
}
