/*
 * Declares the binding for the button_item layout, which exposes no view fields and holds only a
 * bindable ButtonItem. Static methods inflate the layout or attach to an inflated view, and the
 * subclass implements setViewModel.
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

import com.obledex.app.core.models.list.ButtonItem;
import com.obledex.app.ui.foundation.R;

public abstract class ButtonItemBinding extends ViewDataBinding {
  /**
   * Written by the subclass's setViewModel and returned as it is by getViewModel.
   */
  @Bindable
  protected ButtonItem mViewModel;

  protected ButtonItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable ButtonItem viewModel);

  @Nullable
  public ButtonItem getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates button_item with the default DataBindingUtil component, attaching to root only if
   * attachToRoot is true.
   */
  @NonNull
  public static ButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ButtonItemBinding>inflateInternal(inflater, R.layout.button_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment; the caller adds the root view itself.
   */
  @NonNull
  public static ButtonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ButtonItemBinding>inflateInternal(inflater, R.layout.button_item, null, false, component);
  }

  /**
   * Wraps a view that must already be the root of an inflated button_item.
   */
  public static ButtonItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ButtonItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (ButtonItemBinding)bind(component, view, R.layout.button_item);
  }
}
