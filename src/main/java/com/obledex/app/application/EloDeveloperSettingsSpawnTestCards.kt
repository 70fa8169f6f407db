/*
 * Adds ten test cards to the CardStack from Koin, then opens the card stack screen. Each card is
 * titled by its one-based position and given a color picked at random.
 */
package com.obledex.app.application

import android.graphics.Color
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.cardstack.testcard.TestCardModel
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import org.koin.core.component.get

internal suspend fun EloDeveloperSettings.spawnTestCards() {
    val cardStack: CardStack = get()

    val colors = intArrayOf(
        Color.BLUE,
        Color.CYAN,
        Color.DKGRAY,
        Color.GREEN,
        Color.MAGENTA,
        Color.RED,
        ColorUtils.lighten(Color.YELLOW, 0.5f)
    )

    // Titles run from TestCard[1] to TestCard[10]. Each color is drawn on its own, so colors can
    // repeat.
    repeat(10) { index ->
        cardStack.addCard(
            TestCardModel(
                title = "TestCard[${index + 1}]",
                color = colors[Random.nextInt(colors.size)]
            )
        )
        // Suspends for one millisecond after each card is added.
        delay(1.milliseconds)
    }

    navigator.navigate(ScreenName.CardStack)
}
