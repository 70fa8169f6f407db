package com.obledex.app.start

import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.customcard.ui.newgame.NewGameViewModel
import com.obledex.app.start.Phones.signIn
import com.obledex.app.start.Phones.startAnotherPhone
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files
import java.time.Instant
import com.obledex.app.feature.customcard.R as CustomCardR

/**
 * The new game card: anna's account is held from the first start on; a game that starts later (the
 * tester's data of a second start, another phone on the same server, gives Stone Rows that start) shows
 * as a new game card, whose button opens the game's profile and takes the card out of the stack.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewGameCardTest {
	@Test
	fun aGameThatStartedAfterTheAccountShowsAsANewGameCard() {
		Phones.newServer()
		System.setProperty("gameserver.data", "examples/data")
		val phone = AppDriver()
		phone.signIn("anna")
		assertTrue(GlobalContext.get().get<CardStack>().state.value.items.none { it.cardModel is NewGameViewModel })

		val data = Files.createTempDirectory("tester-data").toFile().apply { deleteOnExit() }
		File("examples/data").copyRecursively(data)
		val matches = File(data, "matches.json")
		matches.writeText(JSONObject(matches.readText()).apply {
			getJSONArray("packageDetails").getJSONObject(0).put("startDate", Instant.now().toString())
		}.toString())
		val (exit, output) = startAnotherPhone(SecondPhone::class.java, "gameserver.data" to data.path)
		assertEquals(output, 0, exit)
	}

	/** Anna's second phone, which [NewGameCardTest] starts in a process of its own with the later tester's data. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	class SecondPhone {
		@Test
		fun opensTheNewGame() {
			val phone = AppDriver()
			phone.signIn("anna")
			val cards = { GlobalContext.get().get<CardStack>().state.value.items.map { it.cardModel } }
			phone.waitUntil(30.0) { cards().any { it is NewGameViewModel } }
			assertEquals("stonerows", cards().filterIsInstance<NewGameViewModel>().single().currentState.gamePackage.id)
			// the welcome news lies on top: read, it leaves
			phone.waitUntil(30.0) { "Read more" in it }
			phone.tap("Read more")
			phone.waitFor(2.0)
			phone.back()
			phone.waitFor(1.0)
			phone.back()
			phone.waitUntil(30.0) { phone.activity.getString(CustomCardR.string.new_game_cc_button_label) in it }
			phone.tap(phone.activity.getString(CustomCardR.string.new_game_cc_button_label))
			val destination = { GlobalContext.get().get<Navigator>().state.value.backstack.last().destination }
			phone.waitUntil(30.0) { destination().screenName == ScreenName.GameProfile && cards().none { it is NewGameViewModel } }
			val screen = destination()
			assertEquals(ScreenName.GameProfile, screen.screenName)
			assertEquals("stonerows", (screen.args as GameProfileArgs).gameId)
			assertTrue("cards left: ${cards()}", cards().none { it is NewGameViewModel })
		}
	}
}
