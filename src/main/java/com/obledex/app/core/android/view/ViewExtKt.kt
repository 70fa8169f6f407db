@file:JvmName("ViewExtKt")

package com.obledex.app.core.android.view

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.view.Window
import com.obledex.app.core.utils.activity

val View.window: Window?
    get() = context.activity?.window

val View.activity: Activity?
    get() = context.activity

/**
 * Builds " #<hex id>", plus " package:type/name" when the id resolves, e.g. " #7f0a0012
 * app:id/<name>".
 */
fun View.idAsString(): String {
    return buildString {
        append(" #")
        append(Integer.toHexString(this@idAsString.id))
        val resourceNames = resources?.let { resources ->
            if (this@idAsString.id <= 0) {
                return@let null
            }
            return@let try {
                // The top byte is the package id. 0x7f (the app) and 0x01 (the framework) get
                // short labels, and others are asked from Resources.
                val packageName = when (this@idAsString.id and 0xff000000.toInt()) {
                    0x7f000000 -> "app"
                    0x01000000 -> "android"
                    else -> resources.getResourcePackageName(this@idAsString.id)
                }
                val type = resources.getResourceTypeName(this@idAsString.id)
                val name = resources.getResourceEntryName(this@idAsString.id)
                packageName to "$type/$name"
            } catch (e: Resources.NotFoundException) {
                null
            }
        }
        resourceNames?.let { (packageName, typeAndName) ->
            append(" ")
            append(packageName)
            append(":")
            append(typeAndName)
        }
    }
}
