/*
 * Abstract binding for the empty_state_item layout, whose root is an EmptyStateView fed by an
 * EmptyState model. The static inflate overloads create the layout, with or without a parent, and
 * the bind overloads wrap an existing view. Each one resolves to the library's inflateInternal or
 * bind with R.layout.empty_state_item, and those calls return the concrete binding. After creating
 * the binding, callers set the model with setViewModel.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.android.widget.items.EmptyStateView;
import com.obledex.app.core.models.EmptyState;
import com.obledex.app.ui.foundation.R;

public abstract class EmptyStateItemBinding extends ViewDataBinding {
  @NonNull
  public final EmptyStateView emptyState;

  @Bindable
  protected EmptyState mViewModel;

  protected EmptyStateItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmptyStateView emptyState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyState = emptyState;
  }

  public abstract void setViewModel(@Nullable EmptyState viewModel);

  @Nullable
  public EmptyState getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static EmptyStateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to DataBindingUtil's default component; attachToRoot decides whether the new view
    // is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EmptyStateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EmptyStateItemBinding>inflateInternal(inflater, R.layout.empty_state_item, root, attachToRoot, component);
  }

  @NonNull
  public static EmptyStateItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The delegate inflates with no parent and no attachment, so the caller must add the returned
    // root to a hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EmptyStateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<EmptyStateItemBinding>inflateInternal(inflater, R.layout.empty_state_item, null, false, component);
  }

  public static EmptyStateItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EmptyStateItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base bind returns ViewDataBinding.
    return (EmptyStateItemBinding)bind(component, view, R.layout.empty_state_item);
  }
}
