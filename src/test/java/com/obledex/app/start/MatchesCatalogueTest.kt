package com.obledex.app.start

import com.obledex.app.feature.signup.R as SignupR
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files

/** The game catalogue from the start: with the tester's data (examples/data), a new player's games tab lists its two game packages. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MatchesCatalogueTest {
	@Test
	fun theCatalogueListsTheTestersGames() {
		// the tester's data with a later Stone Rows, 1.2.0, listed after 1.0.0 (here still "Stone Rows beta"): the tab names the latest
		val data = Files.createTempDirectory("tester-data").toFile().apply { deleteOnExit() }
		File("examples/data").copyRecursively(data)
		val matches = File(data, "matches.json")
		matches.writeText(JSONObject(matches.readText()).apply {
			val details = getJSONArray("packageDetails")
			details.put(JSONObject(details.getJSONObject(0).toString()).put("packageVersion", "1.2.0").apply { getJSONObject("gameDescriptor").put("version", "1.2.0") })
			details.getJSONObject(0).getJSONObject("gameDescriptor").getJSONArray("localizations").getJSONObject(0).put("name", "Stone Rows beta")
		}.toString())
		System.setProperty("gameserver.data", data.path)
		val phone = AppDriver()
		phone.openSignUp()
		phone.type(null, "newplayer")
		phone.tap(phone.activity.getString(SignupR.string.signup_signin_lets_go))
		phone.waitFor(6.0)
		assertTrue("the games in ${phone.screenTexts()}", phone.screenTexts().containsAll(listOf("Stone Rows", "Word Tiles")))
	}
}
