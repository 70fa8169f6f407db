@file:JvmName("PaddedRoundedCornerShapeKt")

package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A shape providing rounded corners plus padding, based on a [CornerSize]
 */
internal fun PaddedRoundedCornerShape(
    corner: CornerSize,
    paddingValues: PaddingValues
) = PaddedRoundedCornerShape(
    corner,
    corner,
    corner,
    corner,
    paddingValues
)

/**
 * A shape providing rounded corners plus padding, based on a [Dp]
 */
internal fun PaddedRoundedCornerShape(
    size: Dp,
    paddingValues: PaddingValues
) = PaddedRoundedCornerShape(CornerSize(size), paddingValues)

/**
 * A shape providing rounded corners plus padding, based on a [Float]
 */
internal fun PaddedRoundedCornerShape(
    size: Float,
    paddingValues: PaddingValues
) = PaddedRoundedCornerShape(CornerSize(size), paddingValues)

/**
 * A shape providing rounded corners plus padding, based on an [Int]
 */
internal fun PaddedRoundedCornerShape(
    percent: Int,
    paddingValues: PaddingValues
) = PaddedRoundedCornerShape(CornerSize(percent), paddingValues)

/**
 * A shape providing rounded corners plus padding, based on [Dp]
 */
internal fun PaddedRoundedCornerShape(
    topStart: Dp = 0.dp,
    topEnd: Dp = 0.dp,
    bottomEnd: Dp = 0.dp,
    bottomStart: Dp = 0.dp,
    paddingValues: PaddingValues
) = PaddedRoundedCornerShape(
    CornerSize(topStart),
    CornerSize(topEnd),
    CornerSize(bottomEnd),
    CornerSize(bottomStart),
    paddingValues
)

/**
 * A shape providing rounded corners plus padding, based on [Float]
 */
internal fun PaddedRoundedCornerShape(
    topStart: Float = 0.0f,
    topEnd: Float = 0.0f,
    bottomEnd: Float = 0.0f,
    bottomStart: Float = 0.0f,
    paddingValues: PaddingValues
) = PaddedRoundedCornerShape(
    CornerSize(topStart),
    CornerSize(topEnd),
    CornerSize(bottomEnd),
    CornerSize(bottomStart),
    paddingValues
)

/**
 * A shape providing rounded corners plus padding, based on [Int]
 */
internal fun PaddedRoundedCornerShape(
    topStartPercent: Int = 0,
    topEndPercent: Int = 0,
    bottomEndPercent: Int = 0,
    bottomStartPercent: Int = 0,
    paddingValues: PaddingValues
) = PaddedRoundedCornerShape(
    CornerSize(topStartPercent),
    CornerSize(topEndPercent),
    CornerSize(bottomEndPercent),
    CornerSize(bottomStartPercent),
    paddingValues
)
