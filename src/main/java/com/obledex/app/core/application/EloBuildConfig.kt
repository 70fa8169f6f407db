/*
 * Carries build and device facts supplied by the caller; isLiveApp is derived from flavor once,
 * when the object is built.
 */
package com.obledex.app.core.application

class EloBuildConfig(
    val applicationId: String,
    val versionName: String,
    val versionCode: Int,
    val flavor: BuildFlavor,
    val isDebuggable: Boolean,
    val googleWebClientId: String,
    val facebookAnonymousId: String?,
    val googlePlayServicesAvailable: Boolean = true,
    val playStoreInstalled: Boolean = true,
    val webViewVersion: String,
    val memoryClass: Int,
) {
    val isLiveApp = flavor == BuildFlavor.Live
}
