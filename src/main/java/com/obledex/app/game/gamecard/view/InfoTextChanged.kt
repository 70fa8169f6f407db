/*
 * Returns true when the text contents are unchanged. Only the text is compared, so a change to the
 * active flag alone counts as equal.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.utils.haveContentsChanged

internal object InfoTextChanged : (GameCardView.InfoText?, GameCardView.InfoText?) -> Boolean {
    override fun invoke(
        param1: GameCardView.InfoText?,
        param2: GameCardView.InfoText?
    ): Boolean = !haveContentsChanged(param1?.text, param2?.text)
}
