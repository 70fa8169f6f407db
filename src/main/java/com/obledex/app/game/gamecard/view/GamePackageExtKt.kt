/*
 * Derives a package's tertiary background color by passing its background color through
 * ColorUtils.shift.
 */
@file:JvmName("GamePackageExtKt")

package com.obledex.app.game.gamecard.view

import com.obledex.app.core.ColorUtils
import com.obledex.app.core.business.gamepackage.GamePackage

val GamePackage.tertiaryBackgroundColor
    get() = backgroundColor.let { ColorUtils.shift(it) }
