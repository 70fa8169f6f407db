package com.obledex.app.shop

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.competitions.Competitors.playTodaysPuzzle
import com.obledex.app.competitions.Competitors.signUp
import com.obledex.app.competitions.Competitors.waitForText
import com.obledex.app.core.components.popup.PopupManager
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.start.AppDriver
import com.obledex.app.start.GamePageWebView
import com.obledex.app.ui.popup.DefaultPopupManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The free jewels' reward from the start, with the example data: a player's first paid run (a retry
 * of today's puzzle) first gives the tournaments' unlock, 500 jewels, and shows the reward, which the
 * player collects with a tap.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GamePageWebView::class])
class JewelsRewardTest {
	@Test
	fun theFirstPaidRunGivesTheRewardToCollect() {
		val phone = AppDriver()
		phone.signUp("rewarded")
		phone.playTodaysPuzzle(320)
		phone.waitForText("Collect silver star")
		phone.tap("Collect silver star")
		phone.waitForText("Retry")
		val jewels = { runBlocking { GlobalContext.get().get<ProductRepository>().getHoldings() }.firstOrNull { it.asset == Asset.Jewel }?.count ?: 0L }
		val before = jewels()
		// the reward is a popup: the popup manager's active one
		val screen = { (GlobalContext.get().get<PopupManager>() as DefaultPopupManager).state.value.active?.destination?.screenName }

		phone.tap("Retry")
		repeat(30) { if (screen() != ScreenName.JewelsReward) phone.waitFor(1.0) }
		assertEquals(ScreenName.JewelsReward, screen())
		// the reward shows no text: the player taps it, and its jewels fly to the holdings
		phone.waitFor(1.0)
		phone.tap(160f, 235f)
		repeat(30) { if (screen() == ScreenName.JewelsReward || jewels() != before + 500) phone.waitFor(1.0) }
		assertNotEquals(ScreenName.JewelsReward, screen())
		assertEquals(before + 500, jewels())
	}
}
