/*
 * Abstract data binding for the text_input_item layout, exposing its three views and the bound
 * TextInputItem. The subclass constructor supplies editText, textInputItem and textInputLayout
 * once, and they stay fixed for the life of the binding. mViewModel is read through getViewModel,
 * and the subclass's setViewModel writes it. The static inflate and bind factories all end in
 * ViewDataBinding.inflateInternal or bind with R.layout.text_input_item, and the short overloads
 * pass DataBindingUtil.getDefaultComponent().
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.android.widget.EloEditText;
import com.obledex.app.core.components.textinput.TextInputItem;
import com.obledex.app.ui.foundation.R;
import com.google.android.material.textfield.TextInputLayout;

public abstract class TextInputItemBinding extends ViewDataBinding {
  /**
   * Announced through notifyPropertyChanged(BR.viewModel) by the subclass; null until a model is
   * set.
   */
  @Bindable
  protected TextInputItem mViewModel;

  @NonNull
  public final EloEditText editText;
  @NonNull
  public final ConstraintLayout textInputItem;
  @NonNull
  public final TextInputLayout textInputLayout;
  /**
   * Views are resolved by the subclass from mapBindings and handed in here, so the public fields
   * are final and non-null after construction.
   */
  protected TextInputItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EloEditText editText, ConstraintLayout textInputItem, TextInputLayout textInputLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editText = editText;
    this.textInputItem = textInputItem;
    this.textInputLayout = textInputLayout;
  }

  public abstract void setViewModel(@Nullable TextInputItem viewModel);

  @Nullable
  public TextInputItem getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static TextInputItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TextInputItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot behave as in LayoutInflater; with attachToRoot false the parent only
    // supplies layout params.
    return ViewDataBinding.<TextInputItemBinding>inflateInternal(inflater, R.layout.text_input_item, root, attachToRoot, component);
  }

  @NonNull
  public static TextInputItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TextInputItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and never attached, so the root gets no parent layout params.
    return ViewDataBinding.<TextInputItemBinding>inflateInternal(inflater, R.layout.text_input_item, null, false, component);
  }

  @NonNull
  public static TextInputItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TextInputItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from text_input_item.
    return (TextInputItemBinding)bind(component, view, R.layout.text_input_item);
  }
}
