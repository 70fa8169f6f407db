/*
 * Abstract data binding for the vertical_list_view layout that only exposes three views and has no
 * bound variable. The subclass supplies the VerticalItemListView, DefaultToolbar and root
 * ConstraintLayout once, and the public final fields give callers direct access to them. Every
 * static factory ends in ViewDataBinding.inflateInternal or bind with R.layout.vertical_list_view.
 * Overloads without a component argument pass DataBindingUtil.getDefaultComponent().
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.android.widget.DefaultToolbar;
import com.obledex.app.core.components.list.view.VerticalItemListView;
import com.obledex.app.ui.foundation.R;

public abstract class VerticalListViewBinding extends ViewDataBinding {

  @NonNull
  public final VerticalItemListView itemList;
  @NonNull
  public final DefaultToolbar toolbar;
  @NonNull
  public final ConstraintLayout verticalListView;
  /**
   * Receives the views the subclass resolved through mapBindings; they never change afterwards.
   */
  protected VerticalListViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      VerticalItemListView itemList, DefaultToolbar toolbar, ConstraintLayout verticalListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemList = itemList;
    this.toolbar = toolbar;
    this.verticalListView = verticalListView;
  }

  @NonNull
  public static VerticalListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VerticalListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the parent only supplies layout params, as in LayoutInflater.
    return ViewDataBinding.<VerticalListViewBinding>inflateInternal(inflater, R.layout.vertical_list_view, root, attachToRoot, component);
  }

  @NonNull
  public static VerticalListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VerticalListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and never attached, so the root gets no parent layout params.
    return ViewDataBinding.<VerticalListViewBinding>inflateInternal(inflater, R.layout.vertical_list_view, null, false, component);
  }

  @NonNull
  public static VerticalListViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VerticalListViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view came from vertical_list_view.
    return (VerticalListViewBinding)bind(component, view, R.layout.vertical_list_view);
  }
}
