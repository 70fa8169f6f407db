/*
 * Lets a component expose an EloLifecyle and have it reassigned.
 */
package com.obledex.app.core.android.widget

import com.obledex.app.core.android.lifecycle.EloLifecyle

interface LifecycleAware {
    var lifecycle: EloLifecyle
}
