/*
 * Pins the registration username and password rules through the ValidationResult that each input
 * yields. Credentials is built over a ContextWrapper with a null base, so these validators run
 * without any Android context behind them.
 */
package com.obledex.app.core.session

import android.content.ContextWrapper
import com.obledex.app.core.session.Credentials.ValidationResult
import org.junit.Assert.assertEquals
import org.junit.Test

/** The username and password rules that sign-up, sign-in and the account's settings rest on. */
class CredentialsRulesTest {
	private val credentials = Credentials(ContextWrapper(null))

	@Test
	fun registrationUsernames() {
		assertEquals(ValidationResult.Ok, credentials.validateRegistrationUsername("anna_1.b-c"))
		// The reported character is a lowercase 'e' although the input holds 'E' between spaces,
		// so the check sees a lowercased form, and this result comes before the spaces are
		// reported.
		assertEquals(ValidationResult.InvalidChar('e'), credentials.validateRegistrationUsername(" Elo "))
		assertEquals(ValidationResult.InvalidChar('h'), credentials.validateRegistrationUsername("xHitlerx"))
		// A space inside the name is reported as the invalid character itself.
		assertEquals(ValidationResult.InvalidChar(' '), credentials.validateRegistrationUsername("an na"))
		assertEquals(ValidationResult.InvalidChar('!'), credentials.validateRegistrationUsername("ab!"))
		// TooShort carries the minimum length: 2 characters fail against a minimum of 3, and 20
		// characters pass while 21 are TooLong.
		assertEquals(ValidationResult.TooShort(3), credentials.validateRegistrationUsername("ab"))
		assertEquals(ValidationResult.TooLong, credentials.validateRegistrationUsername("a".repeat(21)))
		assertEquals(ValidationResult.Ok, credentials.validateRegistrationUsername("a".repeat(20)))
	}

	@Test
	fun passwords() {
		// Passwords accept symbols such as '!' and '~' but not a space. They run from 5 to 20
		// characters: 4 is TooShort(5) and 21 is TooLong.
		assertEquals(ValidationResult.Ok, credentials.validatePassword("s3cret!~"))
		assertEquals(ValidationResult.TooShort(5), credentials.validatePassword("abcd"))
		assertEquals(ValidationResult.Ok, credentials.validatePassword("abcde"))
		assertEquals(ValidationResult.InvalidChar(' '), credentials.validatePassword("pass word"))
		assertEquals(ValidationResult.TooLong, credentials.validatePassword("a".repeat(21)))
	}
}
