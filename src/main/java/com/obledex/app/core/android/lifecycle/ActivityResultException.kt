/*
 * Exception that carries the result code of an activity result.
 */
package com.obledex.app.core.android.lifecycle

class ActivityResultException(val resultCode: Int) : Exception()
