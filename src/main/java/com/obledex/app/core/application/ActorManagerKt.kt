/*
 * Suspending shortcuts over ActorManager for reading the loaded user and for applying a single
 * settings action.
 */
@file:JvmName("ActorManagerKt")

package com.obledex.app.core.application

import com.obledex.app.core.business.user.User
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Suspends until actorUser holds a non-null user, then returns that user.
 */
suspend fun ActorManager.actorUser(): User = actorUser.filterNotNull().first()

suspend fun ActorManager.updateSetting(action: UserSettingsAction) = updateSettings(listOf(action))
