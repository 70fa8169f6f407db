/*
 * Keeps outer DSL receivers out of implicit reach inside nested blocks.
 */
package com.obledex.app.core.android.recyclerview.dsl

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@DslMarker
@Retention(AnnotationRetention.RUNTIME)
annotation class RecyclerApiMarker
