/*
 * Reads the theme's colour attributes from a Context once, at construction, and keeps them three
 * ways: as ints, as an array indexed by ColorName ordinal, and as ColorStateLists. The order of
 * the attrs array fixes the typed-array indices read right after it, so both lists must change
 * together. get(ColorName) is a plain array read into colors, and a second get maps an online
 * status to a colour.
 */
package com.obledex.app.core

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.ui.foundation.R

/**
 * Values reflect the context's theme at construction time and are never refreshed afterwards.
 */
class ColorScheme(context: Context) {

    val baseColor: Int
    val neutralColor: Int
    val neutralLightColor: Int
    val neutralDarkColor: Int
    val contentColor: Int
    val primaryColor: Int
    val primaryLightColor: Int
    val primaryDarkColor: Int
    val secondaryColor: Int
    val secondaryLightColor: Int
    val secondaryDarkColor: Int
    val warningColor: Int
    val warningColor2: Int
    val onlineColor: Int

    val colors: IntArray

    /**
     * Each is set in init from the matching int, after all the ints have been read.
     */
    val baseColorSL: ColorStateList
    val primaryColorSL: ColorStateList
    val primaryLightColorSL: ColorStateList
    val primaryDarkColorSL: ColorStateList
    val secondaryColorSL: ColorStateList
    val secondaryLightColorSL: ColorStateList
    val secondaryDarkColorSL: ColorStateList
    val contentColorSL: ColorStateList
    val neutralColorSL: ColorStateList
    val neutralLightColorSL: ColorStateList
    val neutralDarkColorSL: ColorStateList
    val warningColorSL: ColorStateList
    val warningColor2SL: ColorStateList
    val onlineColorSL: ColorStateList

    init {
        val attrs = intArrayOf(
            R.attr.baseColor,
            R.attr.neutralColor,
            R.attr.neutralLightColor,
            R.attr.neutralDarkColor,
            R.attr.contentColor,
            R.attr.primaryColor,
            R.attr.primaryLightColor,
            R.attr.primaryDarkColor,
            R.attr.secondaryColor,
            R.attr.secondaryLightColor,
            R.attr.secondaryDarkColor,
            R.attr.warningColor,
            R.attr.warningColor2,
            R.attr.onlineColor
        )

        context.obtainStyledAttributes(attrs).run {
            try {
                // Each index is the attribute's position in attrs, so 0 is baseColor and 13 is
                // onlineColor. An attribute the theme leaves undefined reads as 0, which is
                // Color.TRANSPARENT.
                baseColor = getColor(0, 0)
                neutralColor = getColor(1, 0)
                neutralLightColor = getColor(2, 0)
                neutralDarkColor = getColor(3, 0)
                contentColor = getColor(4, 0)
                primaryColor = getColor(5, 0)
                primaryLightColor = getColor(6, 0)
                primaryDarkColor = getColor(7, 0)
                secondaryColor = getColor(8, 0)
                secondaryLightColor = getColor(9, 0)
                secondaryDarkColor = getColor(10, 0)
                warningColor = getColor(11, 0)
                warningColor2 = getColor(12, 0)
                onlineColor = getColor(13, 0)
            } finally {
                // The finally block recycles the TypedArray even if a read throws; it must not be
                // read after this call.
                recycle()
            }
        }

        // Indexed by ColorName ordinal
        colors = ColorName.values().map { colorName ->
            when (colorName) {
                // The when is exhaustive, so a new ColorName fails to compile until it gets a
                // branch. map keeps values() order, so PRIMARY_COLOR, ordinal 5, lands at
                // colors[5] even though its branch comes before CONTENT_COLOR's.
                ColorName.BASE_COLOR -> baseColor
                ColorName.NEUTRAL_COLOR -> neutralColor
                ColorName.NEUTRAL_LIGHT_COLOR -> neutralLightColor
                ColorName.NEUTRAL_DARK_COLOR -> neutralDarkColor
                ColorName.PRIMARY_COLOR -> primaryColor
                ColorName.PRIMARY_LIGHT_COLOR -> primaryLightColor
                ColorName.PRIMARY_DARK_COLOR -> primaryDarkColor
                ColorName.SECONDARY_COLOR -> secondaryColor
                ColorName.SECONDARY_LIGHT_COLOR -> secondaryLightColor
                ColorName.SECONDARY_DARK_COLOR -> secondaryDarkColor
                ColorName.CONTENT_COLOR -> contentColor
                ColorName.WARNING_COLOR -> warningColor
                ColorName.WARNING_COLOR_2 -> warningColor2
                ColorName.ONLINE_COLOR -> onlineColor
            }
        }.toIntArray()

        // Converted from the ints read above, so undefined attributes carry the same 0 fallback
        // here.
        baseColorSL = baseColor.toColorStateList()
        primaryColorSL = primaryColor.toColorStateList()
        primaryLightColorSL = primaryLightColor.toColorStateList()
        primaryDarkColorSL = primaryDarkColor.toColorStateList()
        secondaryColorSL = secondaryColor.toColorStateList()
        secondaryLightColorSL = secondaryLightColor.toColorStateList()
        secondaryDarkColorSL = secondaryDarkColor.toColorStateList()
        contentColorSL = contentColor.toColorStateList()
        neutralColorSL = neutralColor.toColorStateList()
        neutralLightColorSL = neutralLightColor.toColorStateList()
        neutralDarkColorSL = neutralDarkColor.toColorStateList()
        warningColorSL = warningColor.toColorStateList()
        warningColor2SL = warningColor2.toColorStateList()
        onlineColorSL = onlineColor.toColorStateList()
    }

    /**
     * Needs colors to hold one slot per ColorName in ordinal order; WARNING_COLOR, ordinal 11,
     * returns warningColor.
     */
    operator fun get(colorName: ColorName): Int = colors[colorName.ordinal]

    /**
     * Online gives secondaryColor and Active gives warningColor. Any other status, null included,
     * gives Color.TRANSPARENT.
     */
    operator fun get(onlineStatus: OnlineStatus?): Int = when (onlineStatus) {
        is OnlineStatus.Online -> secondaryColor
        is OnlineStatus.Active -> warningColor
        else -> Color.TRANSPARENT
    }
}
