package com.obledex.app.chat.domain

import com.obledex.app.core.application.EloUrls
import org.junit.Assert.assertEquals
import org.junit.Test

/** The first link of a chat message, which its link preview and its attachment take. */
class LinkifyTest {
	@Test
	fun aLinkKeepsItsSchemeAndABareHostTakesHttps() {
		assertEquals("http://example.com/a", Linkify.findFirstLink("see http://example.com/a", Linkify.WEB_URLS)?.url)
		assertEquals("https://www.example.com", Linkify.findFirstLink("see www.example.com", Linkify.WEB_URLS)?.url)
	}

	@Test
	fun anAppLinkAfterAnotherWebLinkIsFound() {
		val appLink = EloUrls.eloAppLinks.first() + "groups/1"
		assertEquals(appLink, Linkify.findFirstLink("see https://example.com and $appLink", Linkify.ELO_URLS)?.url)
	}
}
