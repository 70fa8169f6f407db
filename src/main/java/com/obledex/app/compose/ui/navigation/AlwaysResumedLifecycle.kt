/*
 * Supplies a lifecycle object that stays in the Resumed state, the last fallback in
 * NavigationHostContent.
 */
package com.obledex.app.compose.ui.navigation

import com.obledex.app.core.android.lifecycle.AbstractLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle

internal object AlwaysResumedLifecycle : AbstractLifecycle(EloLifecycle.State.Resumed)
