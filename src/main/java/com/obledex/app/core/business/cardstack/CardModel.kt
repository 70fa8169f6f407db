/*
 * Base contract for a stack card: a screen name plus hooks whose defaults do nothing or refuse.
 */
package com.obledex.app.core.business.cardstack

import com.obledex.app.core.components.screen.ScreenName

interface CardModel {
    val screenName: ScreenName
    /**
     * The default ignores onTopCardDown and always answers false, so a card stays unless it
     * overrides this.
     */
    fun isRemovable(onTopCardDown: Boolean = true): Boolean {
        return false
    }

    fun onRemovedFromStack() {}
    fun onBackPressed(): Boolean {
        return false
    }
}
