/*
 * Creates an Any-typed BlocViewController for a view and lifecycle owner; JvmName fixes the facade
 * class name for Java callers.
 */
@file:JvmName("ViewControllerFactoryKt")

package com.obledex.app.core.android.mvvm

import android.view.View
import androidx.lifecycle.LifecycleOwner

fun blocViewController(rootView: View, lifecycleOwner: LifecycleOwner): BlocViewController<Any, Any> = BlocViewController<Any, Any>(rootView, lifecycleOwner)
