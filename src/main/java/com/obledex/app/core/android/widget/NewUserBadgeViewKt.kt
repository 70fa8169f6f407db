/*
 * Layout-DSL builders for NewUserBadgeView, created from a Context or from a View's context. Each
 * sets the id, which defaults to View.NO_ID, and then runs initView, so callers can override the
 * preset styling.
 */
@file:JvmName("NewUserBadgeViewKt")

package com.obledex.app.core.android.widget

import android.content.Context
import android.view.View

inline fun Context.newUserBadgeView(id: Int = View.NO_ID, initView: NewUserBadgeView.() -> Unit = {}): NewUserBadgeView {
    val view = NewUserBadgeView(this)
    view.id = id
    view.initView()
    return view
}

inline fun View.newUserBadgeView(id: Int = View.NO_ID, initView: NewUserBadgeView.() -> Unit = {}): NewUserBadgeView {
    val view = NewUserBadgeView(context)
    view.id = id
    view.initView()
    return view
}
