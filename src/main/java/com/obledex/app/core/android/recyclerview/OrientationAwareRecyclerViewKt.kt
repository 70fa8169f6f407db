/*
 * Builders that make an OrientationAwareRecyclerView from a Context or from a View's context. Each
 * sets the id, View.NO_ID by default, runs the caller's initView block on the new view, and
 * returns it.
 */
@file:JvmName("OrientationAwareRecyclerViewKt")

package com.obledex.app.core.android.recyclerview

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.annotation.IdRes

@SuppressLint("ResourceType")
inline fun Context.orientationAwareRecyclerView(@IdRes id: Int = View.NO_ID, initView: OrientationAwareRecyclerView.() -> Unit = {}) = OrientationAwareRecyclerView(this).apply {
    setId(id)
    initView()
}

@SuppressLint("ResourceType")
inline fun View.orientationAwareRecyclerView(@IdRes id: Int = View.NO_ID, initView: OrientationAwareRecyclerView.() -> Unit = {}) = OrientationAwareRecyclerView(context).apply {
    setId(id)
    initView()
}
