/*
 * Holds the token, first name, optional email and picture URL from a Facebook sign-in.
 */
package com.obledex.app.feature.signup.domain.model

import com.facebook.AccessToken

data class FacebookLoginData(
    val token: AccessToken,
    val firstName: String,
    val email: String? = null,
    val imageUrl: String
)
