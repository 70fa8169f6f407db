/*
 * Holds package-name constants for two external Android apps.
 */
package com.obledex.app.core

object Constants {

    const val FACEBOOK_PACKAGE_NAME = "com.facebook.katana"

    const val WHATS_APP_PACKAGE_NAME = "com.whatsapp"
}
