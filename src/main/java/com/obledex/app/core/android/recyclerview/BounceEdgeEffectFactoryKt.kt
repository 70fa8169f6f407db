/*
 * Scale factors for the bounce effect's pull translation and its fling start velocity.
 */
@file:JvmName("BounceEdgeEffectFactoryKt")

package com.obledex.app.core.android.recyclerview

internal const val OVERSCROLL_TRANSLATION_MAGNITUDE = 0.2f
internal const val FLING_TRANSLATION_MAGNITUDE = 0.5f
