/*
 * Suspend helpers over UserManager: one waits until the actor flow holds a non-null User, the
 * other runs a one-id batch lookup and gives null when none comes back.
 */
@file:JvmName("UserManagerKt")

package com.obledex.app.core.business.user

import com.obledex.app.core.datastore.FetchMode
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

suspend fun UserManager.actorUser() = actorUser.filterNotNull().first()

suspend fun UserManager.userByUserId(userId: String, fetchMode: FetchMode = FetchMode.Cached): User? =
    usersByUserId(listOf(userId), fetchMode).firstOrNull()
