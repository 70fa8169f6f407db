/*
 * Holds one shared, nullable lifecycle owner; @Volatile makes writes visible across threads.
 */
package com.obledex.app.core.android.lifecycle

import androidx.lifecycle.LifecycleOwner

class LifecycleOwnerFactory {
    @Volatile
    var lifecycleOwner: LifecycleOwner? = null
}
