/*
 * Abstract binding for the element_divider layout: it holds the one divider view and an
 * ElementDivider view model, and its static factories either inflate that layout or wrap a view
 * that already exists. Every factory ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.element_divider, so the concrete object returned is whatever
 * the library maps to that layout id. Callers build or wrap the view first, then hand in a model
 * through setViewModel.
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

import com.obledex.app.core.models.list.ElementDivider;
import com.obledex.app.ui.foundation.R;

public abstract class ElementDividerBinding extends ViewDataBinding {
  @NonNull
  public final View elementDivider;

  @Bindable
  protected ElementDivider mViewModel;

  protected ElementDividerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View elementDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.elementDivider = elementDivider;
  }

  public abstract void setViewModel(@Nullable ElementDivider viewModel);

  @Nullable
  public ElementDivider getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ElementDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component from DataBindingUtil; the inflated view is added to
    // root only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ElementDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ElementDividerBinding>inflateInternal(inflater, R.layout.element_divider, root, attachToRoot, component);
  }

  @NonNull
  public static ElementDividerBinding inflate(@NonNull LayoutInflater inflater) {
    // The overload below passes a null parent and false, so the view comes back detached and no
    // parent layout params are applied to it.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ElementDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ElementDividerBinding>inflateInternal(inflater, R.layout.element_divider, null, false, component);
  }

  public static ElementDividerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ElementDividerBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a plain ViewDataBinding for this layout id, hence the cast to the
    // divider type.
    return (ElementDividerBinding)bind(component, view, R.layout.element_divider);
  }
}
