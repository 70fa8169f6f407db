/*
 * Lets an object hold a settable, nullable LifecycleOwner reference.
 */
package com.obledex.app.core.android.lifecycle

import androidx.lifecycle.LifecycleOwner

interface LifecycleOwnerAware {
    var lifecycleOwner: LifecycleOwner?
}
