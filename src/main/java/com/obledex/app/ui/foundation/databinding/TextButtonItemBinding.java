/*
 * Abstract data binding for the text_button_item layout that holds the bound TextButtonItem and
 * leaves pushing it into views to a concrete subclass. The field mViewModel is read through
 * getViewModel, but only the subclass's setViewModel writes it and schedules a rebind. Every
 * static factory ends in ViewDataBinding.inflateInternal or bind with R.layout.text_button_item.
 * Overloads without a component argument pass DataBindingUtil.getDefaultComponent(), so callers
 * normally use the shorter forms.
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

import com.obledex.app.core.models.list.TextButtonItem;
import com.obledex.app.ui.foundation.R;

public abstract class TextButtonItemBinding extends ViewDataBinding {
  @Bindable
  protected TextButtonItem mViewModel;

  protected TextButtonItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable TextButtonItem viewModel);

  @Nullable
  public TextButtonItem getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static TextButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root and attachToRoot keep their LayoutInflater meaning: with attachToRoot false the parent
    // only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TextButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<TextButtonItemBinding>inflateInternal(inflater, R.layout.text_button_item, root, attachToRoot, component);
  }

  @NonNull
  public static TextButtonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TextButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and never attaches, so the root view gets no parent layout params.
    return ViewDataBinding.<TextButtonItemBinding>inflateInternal(inflater, R.layout.text_button_item, null, false, component);
  }

  @NonNull
  public static TextButtonItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TextButtonItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The generic bind returns a ViewDataBinding for the given layout id, so the cast holds as
    // long as the view was inflated from text_button_item.
    return (TextButtonItemBinding)bind(component, view, R.layout.text_button_item);
  }
}
