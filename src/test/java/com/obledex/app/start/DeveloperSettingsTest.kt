package com.obledex.app.start

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.customcard.ui.gameoftheweek.GameOfTheWeekViewModel
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.shop.R as ShopR
import com.obledex.app.start.Phones.signIn
import com.obledex.app.start.Phones.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The developer settings, which Settings show a team member (tess of the tester's data) of the live app, in one start (one phone):
 * the Compose test screen shows its bloc's words, the token copied twice shows its snackbar twice and then none, their Ping is answered by the server, the welcome offer that they create shows in
 * its popup, and the game of the week's card is put on the stack once more.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeveloperSettingsTest {
	@Test
	fun aTeamMemberUsesTheDeveloperSettings() {
		System.setProperty("gameserver.data", "examples/data")
		val phone = AppDriver()
		phone.signIn("tess", "secret123")
		phone.openSettings()
		phone.scrollTo("Compose Test Screen", 40)
		phone.tap("Compose Test Screen")
		// ComposeTestBloc's 100 random words of 20 letters, each row "index: word"
		val word = Regex("\\d+: [A-Za-z]{20}")
		phone.waitUntil(30.0) { texts -> texts.any(word::matches) }
		assertTrue(phone.screenTexts().toString(), phone.screenTexts().any { it.startsWith("0: ") && word.matches(it) })
		phone.back()

		phone.openSettings()
		phone.scrollTo(phone.activity.getString(R.string.settings_developer_section))
		// the token copied twice: the second, equal snackbar goes after its time as the first does
		phone.scrollTo("Firebase Token: ")
		phone.tap("Firebase Token: ")
		phone.tap("Firebase Token: ")
		phone.waitForText("Token copied to clipboard")
		phone.waitUntil(30.0) { "Token copied to clipboard" !in it }
		assertTrue(phone.screenTexts().toString(), "Token copied to clipboard" !in phone.screenTexts())
		phone.scrollTo("Ping")
		phone.tap("Ping")
		phone.waitForText("Ping successfull (payload=0)!")
		assertTrue(phone.screenTexts().toString(), "Ping successfull (payload=0)!" in phone.screenTexts())

		// with its lane unlocked the game of the week comes, its card once
		val cards = { GlobalContext.get().get<CardStack>().state.value.items.count { it.cardModel is GameOfTheWeekViewModel } }
		phone.scrollTo("Unlock GoW Lane", 40)
		phone.tap("Unlock GoW Lane")
		phone.waitUntil(30.0) { cards() == 1 }

		phone.scrollTo("Create Welcome Offer")
		phone.tap("Create Welcome Offer")
		val actor = GlobalContext.get().get<ActorManager>().actorUser
		phone.waitUntil(30.0) { actor.value?.settings?.offers?.get("welcomeOffer") != null }
		phone.scrollTo("Show Welcome Offer Popup")
		phone.tap("Show Welcome Offer Popup")
		// the tester's welcome pack, for the 8 days (less a moment) of the offer just created
		val days = phone.activity.resources.getQuantityString(ShopR.plurals.offer_popup_available_for_x_days, 7, 7)
		phone.waitForText(days)
		val texts = phone.screenTexts()
		val headline = phone.activity.getString(ShopR.string.welcome_offer_popup_headline)
		assertTrue(texts.toString(), texts.containsAll(listOf(headline, "€2.99", days)))
		phone.tap("Close")
		phone.waitUntil(30.0) { headline !in it }

		phone.back()
		phone.back()
		phone.openSettings()
		phone.scrollTo("Trigger Game of the Week", 40)
		phone.tap("Trigger Game of the Week")
		phone.waitUntil(30.0) { cards() == 2 }
		assertEquals(2, cards())
	}
}
