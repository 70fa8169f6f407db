/*
 * Account data from Google sign-in; only id and idToken are required.
 */
package com.obledex.app.screens.signupsignin.model

data class GoogleLoginData(
	val id : String,
	val idToken : String,
	val firstName : String? = null,
	val email : String? = null,
	val imageUrl : String? = null
)
