package com.obledex.app.start

import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.customcard.ui.patchnotes.viewmodel.PatchNotesViewModel
import com.obledex.app.feature.cardstack.testcard.TestCardModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.customcard.R as CustomCardR
import com.obledex.app.feature.news.R as NewsR
import com.obledex.app.feature.settings.R as SettingsR
import com.obledex.app.feature.signup.R as SignupR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * The custom cards that a team member's developer settings put into the card stack (tess of the
 * example data is one): the patch notes of the app's assets, flung off the stack, and the test cards, each dismissed by its button.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomCardTest {
	@Test
	fun patchNotesAndTestCardsShowInTheStackAndLeaveIt() {
		System.setProperty("gameserver.data", "examples/data")
		val driver = AppDriver()
		driver.launch()
		driver.waitFor(6.0)
		val text = { id: Int -> driver.activity.getString(id) }
		driver.tap(text(SignupR.string.signup_signin_already_have_an_account))
		driver.waitFor(1.0)
		driver.tap(text(SignupR.string.signup_signin_elo_id_and_password))
		driver.waitFor(2.0)
		driver.type(text(FoundationR.string.elo_id_label), "tess")
		driver.type(text(SettingsR.string.settings_edit_password_hint), "secret123")
		driver.tap(text(SignupR.string.signin_credentials_login_button_label))
		driver.waitFor(4.0)
		// the welcome news of the example data lies on top of the stack: read, it leaves
		driver.waitUntil { text(NewsR.string.news_custom_card_button_label) in it }
		driver.tap(text(NewsR.string.news_custom_card_button_label))
		driver.waitFor(2.0)
		driver.back()
		driver.waitFor(1.0)
		driver.back()
		driver.waitFor(1.0)
		val cards = { GlobalContext.get().get<CardStack>().state.value.items.map { it.cardModel } }

		driver.openSettings()
		driver.scrollTo("Trigger Patch Notes", 40)
		driver.tap("Trigger Patch Notes")
		val headline = driver.activity.getString(CustomCardR.string.patchnotes_cc_headline, "1.13.22")
		driver.waitUntil { headline in it }
		assertTrue("the patch notes in ${driver.screenTexts()}", headline in driver.screenTexts())
		assertEquals(listOf(PatchNotesViewModel::class), cards().map { it::class })
		// the stack lies collapsed over the games (its card's header at 160 395): tapped, it opens
		driver.tap(160f, 395f)
		driver.waitFor(1.5)
		// a finger flings the card (its headline at 160 160) down
		driver.swipe(160f, 160f, 160f, 330f)
		driver.waitUntil { headline !in it }
		assertTrue("cards left: ${cards()}", cards().none { it is PatchNotesViewModel })

		driver.back()
		driver.waitFor(1.0)
		if (text(SettingsR.string.settings_feedback_section) !in driver.screenTexts()) driver.openSettings()
		driver.scrollTo("Create Test Cards", 40)
		driver.tap("Create Test Cards")
		driver.waitUntil { "Dismiss" in it }
		assertEquals(10, cards().filterIsInstance<TestCardModel>().size)
		driver.tap("Dismiss")
		driver.waitFor(1.0)
		assertEquals(9, cards().filterIsInstance<TestCardModel>().size)
	}
}
