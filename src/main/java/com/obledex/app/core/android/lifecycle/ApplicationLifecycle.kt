/*
 * Lifecycle with only the base behaviour, starting at Initialized.
 */
package com.obledex.app.core.android.lifecycle

class ApplicationLifecycle : AbstractLifecycle()
