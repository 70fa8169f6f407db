/*
 * Wraps the view model's add as an (Any) -> Unit callback that forwards each value.
 */
package com.obledex.app.game.manualcard.ui

import com.obledex.app.game.manualcard.viewmodel.ManualCardViewModel

class ManualCardAddReference(private val receiver: ManualCardViewModel): (Any) -> Unit {
	override fun invoke(p: Any) {
		receiver.add(p)
	}
}
