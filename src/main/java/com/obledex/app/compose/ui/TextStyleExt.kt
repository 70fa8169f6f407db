/*
 * Converts a TextStyle into a SpanStyle, so a whole text style can be applied to one range of an
 * annotated string.
 */
package com.obledex.app.compose.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * Every character-level attribute is copied; only color and fontWeight can be overridden, and
 * paragraph-level fields of the TextStyle are dropped.
 */
public fun TextStyle.toSpanStyle(
    color: Color = this.color,
    fontWeight: FontWeight? = this.fontWeight,
): SpanStyle =
    SpanStyle(
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontStyle = fontStyle,
        fontSynthesis = fontSynthesis,
        fontFamily = fontFamily,
        fontFeatureSettings = fontFeatureSettings,
        letterSpacing = letterSpacing,
        baselineShift = baselineShift,
        textGeometricTransform = textGeometricTransform,
        localeList = localeList,
        background = background,
        textDecoration = textDecoration,
        shadow = shadow
    )
