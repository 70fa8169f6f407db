/*
 * Creates an AlertDialog and applies the given configuration lambda to it.
 */
@file:JvmName("DialogManagerKt")

package com.obledex.app.core.components.dialog

inline fun alertDialog(init: AlertDialog.() -> Unit) = AlertDialog().apply(init)
