/*
 * Pairs a message text with how long it is shown, with value equality from the data class.
 */
package com.obledex.app.ui.main

import kotlin.time.Duration

data class Snackbar(val text: String, val duration: Duration)
