/*
 * Simplest card, carrying only a screen name and keeping every CardModel default.
 */
package com.obledex.app.core.business.cardstack

import com.obledex.app.core.components.screen.ScreenName

class CardScreen(
    override val screenName: ScreenName
) : CardModel
