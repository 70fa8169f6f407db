/*
 * Declares an annotation kept at runtime, carrying one name string for reflection.
 */
package com.obledex.app.core.json

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention

@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class Json(val name: String)
