/*
 * Gives Kotlin callers a reified shortcut for reading a message's payload as a chosen data type.
 */
@file:JvmName("SdkMessagesKt")

package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SdkMessageData

internal inline fun <reified T : SdkMessageData> SdkMessage.data(): T =
  T::class.java.cast((this as SdkMessageWithData).data) ?: throw IllegalStateException()
