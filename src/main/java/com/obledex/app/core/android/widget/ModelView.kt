/*
 * Lets a view expose a nullable, reassignable model of type T.
 */
package com.obledex.app.core.android.widget

interface ModelView<T> {
    var viewModel: T?
}
