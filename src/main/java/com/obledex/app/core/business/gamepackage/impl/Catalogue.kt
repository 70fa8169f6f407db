package com.obledex.app.core.business.gamepackage.impl

/** Returns the given index unchanged. */
internal fun catalogue(index: GamePackageVersionsIndex) = index
