/*
 * Shared empty default for the instances vararg, recognised by identity.
 */
@file:JvmName("NavigationViewModelKt")

package com.obledex.app.core.components.navigator

internal val EmptyInstances = arrayOf<Any>()
