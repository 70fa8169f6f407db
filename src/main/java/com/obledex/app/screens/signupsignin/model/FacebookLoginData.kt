/*
 * Holds a Facebook sign-in's token and profile; only email may be absent.
 */
package com.obledex.app.screens.signupsignin.model

import com.facebook.AccessToken

data class FacebookLoginData(
    val token: AccessToken,
    val firstName: String,
    val email: String? = null,
    val imageUrl: String
)
