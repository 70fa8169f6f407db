/*
 * Renders a URL into a 512-pixel QR bitmap with plain black-on-white dots and a white margin,
 * while ShareQRCode only applies the app theme around empty content.
 */
package com.obledex.app.invitation.view

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.obledex.app.compose.ui.EloTheme
import com.github.sumimakito.awesomeqr.AwesomeQRCode

@Composable
fun ShareQRCode() {
    EloTheme {  }
}

internal fun createQRCode(url: String, margin: Int): Bitmap?
{
    return try {
        val render = AwesomeQRCode.Renderer()
        val bitmap = render.contents(url)
            .size(512)
            .margin(margin)
            .whiteMargin(true)
            .dotScale(1f)
            .roundedDots(false)
            .autoColor(false)
            .colorDark(Color.Black.toArgb())
            .colorLight(Color.White.toArgb())
            .render()
        bitmap

    } catch (_: Throwable) {
        null
    }
}
