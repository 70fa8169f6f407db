/*
 * Derives glyph height and full line spacing, including leading, from Paint font metrics.
 */
package com.obledex.app.core.android.font

import android.graphics.Paint

val Paint.FontMetrics.textHeight: Float
	get() = descent - ascent

val Paint.FontMetrics.lineHeight: Float
	get() = bottom - top + leading
