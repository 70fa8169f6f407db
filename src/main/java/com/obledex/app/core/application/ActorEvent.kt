/*
 * Root type of the one-time events that ActorManager.events emits.
 */
package com.obledex.app.core.application

sealed class ActorEvent
