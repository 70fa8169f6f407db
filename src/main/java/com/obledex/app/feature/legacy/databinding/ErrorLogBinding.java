/*
 * Gives typed access to the toolbar and recycler view of the error_log layout and holds the
 * ErrorLogViewModel bound to it. The static inflate methods create the layout, and bind wraps a
 * view already inflated from it. The concrete subclass fills the fields and implements
 * setViewModel. getViewModel returns the stored model unchanged, and that is null until it is
 * first set.
 */
package com.obledex.app.feature.legacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obledex.app.core.android.widget.DefaultToolbar;
import com.obledex.app.feature.legacy.R;
import com.obledex.app.screens.error.ErrorLogViewModel;

public abstract class ErrorLogBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final DefaultToolbar toolbar;

  /**
   * Bindable gives this property the BR.viewModel id used by setVariable and
   * notifyPropertyChanged.
   */
  @Bindable
  protected ErrorLogViewModel mViewModel;

  /**
   * _localFieldCount counts observable slots; the concrete subclass passes 0 because it watches no
   * observable fields.
   */
  protected ErrorLogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, DefaultToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable ErrorLogViewModel viewModel);

  @Nullable
  public ErrorLogViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * When root is non-null and attachToRoot is true, the inflated view is added to root. With a
   * root but attachToRoot false, root only supplies layout parameters.
   */
  @NonNull
  public static ErrorLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ErrorLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ErrorLogBinding>inflateInternal(inflater, R.layout.error_log, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the top view gets no layout parameters from one.
   */
  @NonNull
  public static ErrorLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ErrorLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ErrorLogBinding>inflateInternal(inflater, R.layout.error_log, null, false, component);
  }

  public static ErrorLogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must be the root of an error_log inflation; the result is cast to this type.
   */
  @Deprecated
  public static ErrorLogBinding bind(@NonNull View view, @Nullable Object component) {
    return (ErrorLogBinding)bind(component, view, R.layout.error_log);
  }
}
