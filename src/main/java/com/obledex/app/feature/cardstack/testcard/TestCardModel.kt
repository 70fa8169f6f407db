/*
 * Describes one test card container with three screens, the middle one shown by default, and a
 * per-instance id used as its string form. Removal permission comes from an optional callback that
 * a view model assigns. When the stack removes the card, onRemovedFromStack logs and forwards the
 * model to the constructor callback.
 */
package com.obledex.app.feature.cardstack.testcard

import com.obledex.app.core.business.cardstack.CardContainerModel
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.cardstack.CardScreen
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.NanoIdUtils

class TestCardModel(val title: String, val color: Int, private val onRemovedFromStack: (model: TestCardModel) -> Unit = {}) :
    CardContainerModel {
    private val logger = EloLogger()

    // The title is followed by a random 10-character NanoId in braces, so cards that share a title
    // still get different toString values in practice.
    private val id = title + "{${NanoIdUtils.randomNanoId(size = 10)}}"

    override val cards: List<CardModel> =
        listOf(
            CardScreen(ScreenName.TestCardStart),
            CardScreen(ScreenName.TestCard),
            CardScreen(ScreenName.TestCardEnd),
        )

    // Index into cards, so 1 selects TestCard. screenName reads cards and defaultCard during
    // construction, which is why both are declared above it.
    override val defaultCard = 1

    override val screenName: ScreenName = cards[defaultCard].screenName

    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    // Left null until a view model installs one.
    var isRemovable: ((onTopCardDown: Boolean) -> Boolean)? = null

    override fun isRemovable(onTopCardDown: Boolean): Boolean {
        // If no callback is set, the card reports that it cannot be removed.
        return isRemovable?.invoke(onTopCardDown) ?: false
    }

    override fun onRemovedFromStack() {
        logger.debug { "$title: onRemovedFromStack" }

        return onRemovedFromStack(this)
    }

    override fun toString(): String {
        return id
    }
}
