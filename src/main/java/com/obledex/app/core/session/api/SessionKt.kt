/*
 * Sets the JVM facade class name to SessionKt and adds typed data casts for Command and Event,
 * plus a Command builder that takes an enum's name.
 */
@file:JvmName("SessionKt")

package com.obledex.app.core.session.api

inline fun <reified T> Command.data(): T {
  // Class.cast returns null for null data, which the elvis turns into IllegalStateException, while
  // data of another type throws ClassCastException.
  return T::class.java.cast(data) ?: throw IllegalStateException()
}

inline fun <reified T> Event.data(): T {
  return T::class.java.cast(data) ?: throw IllegalStateException()
}

fun Command(enum: Enum<*>, data: Any? = null): Command = Command(
  name = enum.name,
  data = data
)
