/*
 * Callback that writes a prepared spannable title into the item view's game title text.
 */
package com.obledex.app.screens.games.view.items

import android.text.SpannableStringBuilder

class GameTitleSetter(private val view: PoolMatchItemView) : Function1<SpannableStringBuilder, Unit> {

    override fun invoke(title: SpannableStringBuilder) {
        view.gameTitle.text = title
    }
}
