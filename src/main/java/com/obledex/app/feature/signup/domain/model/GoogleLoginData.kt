/*
 * Holds a Google sign-in's id and id token, plus optional profile fields.
 */
package com.obledex.app.feature.signup.domain.model

data class GoogleLoginData(
    val id: String,
    val idToken: String,
    val firstName: String? = null,
    val email: String? = null,
    val imageUrl: String? = null
)
