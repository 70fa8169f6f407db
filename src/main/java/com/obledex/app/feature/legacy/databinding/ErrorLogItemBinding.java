/*
 * Gives typed access to the five text views of the error_log_item layout and holds the
 * ErrorLogItem bound to it. The static inflate methods create a new instance of the layout, and
 * bind wraps a view already inflated from it. The concrete subclass fills the fields and
 * implements setViewModel. getViewModel returns the last item stored, and that is null until
 * setViewModel runs.
 */
package com.obledex.app.feature.legacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.feature.legacy.R;
import com.obledex.app.screens.error.ErrorLogItem;

public abstract class ErrorLogItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView message;

  @NonNull
  public final TextView stacktrace;

  @NonNull
  public final TextView stacktraceLabel;

  @NonNull
  public final TextView tag;

  @NonNull
  public final TextView timestamp;

  /**
   * Bindable gives this property the BR.viewModel id used by setVariable and
   * notifyPropertyChanged.
   */
  @Bindable
  protected ErrorLogItem mViewModel;

  /**
   * _localFieldCount counts observable slots; the concrete subclass passes 0 because it watches no
   * observable fields.
   */
  protected ErrorLogItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView message, TextView stacktrace, TextView stacktraceLabel, TextView tag,
      TextView timestamp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.message = message;
    this.stacktrace = stacktrace;
    this.stacktraceLabel = stacktraceLabel;
    this.tag = tag;
    this.timestamp = timestamp;
  }

  public abstract void setViewModel(@Nullable ErrorLogItem viewModel);

  @Nullable
  public ErrorLogItem getViewModel() {
    return mViewModel;
  }

  /**
   * When root is non-null and attachToRoot is true, the inflated view is added to root. With a
   * root but attachToRoot false, root only supplies layout parameters for the top view.
   */
  @NonNull
  public static ErrorLogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ErrorLogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ErrorLogItemBinding>inflateInternal(inflater, R.layout.error_log_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the top view gets no layout parameters from one until it is
   * attached.
   */
  @NonNull
  public static ErrorLogItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ErrorLogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ErrorLogItemBinding>inflateInternal(inflater, R.layout.error_log_item, null, false, component);
  }

  public static ErrorLogItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must be the root of an error_log_item inflation; the result is cast to this type.
   */
  @Deprecated
  public static ErrorLogItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (ErrorLogItemBinding)bind(component, view, R.layout.error_log_item);
  }
}
