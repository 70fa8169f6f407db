/*
 * A property delegate holding one Disposable, where assigning any value, null included, first
 * disposes the one held before storing the new one.
 */
package com.obledex.app.core.rx

import com.obledex.app.core.utils.Disposable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AutoDisposeDelegate : ReadWriteProperty<Any, Disposable?> {

    private var disposable: Disposable? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): Disposable? {
        return disposable
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Disposable?) {
        disposable?.dispose()
        disposable = value
    }
}
