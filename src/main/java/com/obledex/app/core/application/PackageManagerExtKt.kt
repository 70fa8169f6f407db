/*
 * Checks whether a package is installed by looking up its info, returning false if anything is
 * thrown.
 */
@file:JvmName("PackageManagerExtKt")

package com.obledex.app.core.application

import android.content.pm.PackageManager

fun PackageManager.isAppInstalled(
    packageName: String,
): Boolean {
    return try {
        getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null
    } catch (_: Throwable) {
        false
    }
}
