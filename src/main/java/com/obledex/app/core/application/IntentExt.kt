package com.obledex.app.core.application

import android.content.Intent
import android.net.Uri

/**
 * An intent that opens the link in the app that views it, e.g. the browser.
 */
fun Uri.asActionViewIntent(): Intent = Intent(Intent.ACTION_VIEW, this)

fun String.asActionViewIntent(): Intent = Uri.parse(this).asActionViewIntent()
