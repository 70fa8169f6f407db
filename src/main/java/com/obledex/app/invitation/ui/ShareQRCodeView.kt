/*
 * Renders a fixed invitation link as a QR code bitmap and shows it in a white 128 dp square.
 * createQRCode does the rendering and returns null on any failure, and the composable then leaves
 * the square empty.
 */
package com.obledex.app.invitation.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.github.sumimakito.awesomeqr.AwesomeQRCode

@Composable
fun ShareQRCode() {
    EloTheme {
        val url = "htt://invite.example/share"
        val bitmap = createQRCode(url = url, margin = 16)

        Box(
            modifier = Modifier
                .size(128.dp)
                .background(Color.White)
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // When rendering failed, only the padded white box is drawn, with no image and no
            // error text.
            if (bitmap != null) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "QR Code",
                    modifier = Modifier.size(100.dp),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}

/**
 * Builds a 512-pixel black-on-white code with full-size square dots and a white quiet zone of the
 * given margin. runCatching turns any exception from the renderer into null, so the composable
 * never sees it.
 */
internal fun createQRCode(url: String, margin: Int): Bitmap? =
    runCatching {
        AwesomeQRCode.Renderer()
            .contents(url)
            .size(512)
            .margin(margin)
            .whiteMargin(true)
            .dotScale(1.0f)
            .roundedDots(false)
            .autoColor(false)
            .colorDark(android.graphics.Color.BLACK)
            .colorLight(android.graphics.Color.WHITE)
            .render()
    }.getOrNull()
