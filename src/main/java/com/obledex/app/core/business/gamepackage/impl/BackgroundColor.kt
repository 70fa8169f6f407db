package com.obledex.app.core.business.gamepackage.impl

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color

import androidx.palette.graphics.Palette

import java.io.File

/** Reads the dominant colour from the given background image file, or black if it cannot be decoded. */
fun readDominantColor(backgroundFile: File): Int {
    // Undecodable data gives null and falls back to black; the stream closes either way.
    val bitmap = backgroundFile.inputStream().use(BitmapFactory::decodeStream)
        ?: return Color.BLACK
    val colorPalette = Palette.from(bitmap).generate()
    // Recycled only after generate(), which reads the bitmap's pixels.
    bitmap.recycle()
    return colorPalette.getDominantColor(Color.BLACK)
}

/** Creates a temporary PNG file for storing a game's background image. */
fun createBackgroundFile(gameId: String, gameVersion: String, context: Context): File =
    File.createTempFile("${gameId}_${gameVersion}", "png", context.cacheDir)
