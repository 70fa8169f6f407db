/*
 * Mutable holder for one synchronous and one asynchronous layout inflater, both null until
 * assigned.
 */
package com.obledex.app.core.android.mvvm

import android.view.LayoutInflater
import androidx.asynclayoutinflater.view.AsyncLayoutInflater

class LayoutInflaterFactory {
    var layoutInflater: LayoutInflater? = null
    var asyncLayoutInflater: AsyncLayoutInflater? = null
}
