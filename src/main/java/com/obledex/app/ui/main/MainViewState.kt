/*
 * Main screen state holding one optional adFreeUntil date, null by default.
 */
package com.obledex.app.ui.main

import java.util.Date

data class MainViewState(
    val adFreeUntil: Date? = null
)
