/*
 * Abstract binding for the label_value_item layout: a ConstraintLayout root holding two TextViews,
 * one for a label and one for a value, all driven by a LabelValueItem model. Static inflate
 * overloads build the layout, and bind overloads wrap an existing view. Both routes go through the
 * library's inflateInternal or bind with R.layout.label_value_item, which create the concrete
 * binding. The three public fields expose the views directly, while setViewModel is the path by
 * which text and icon reach them.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.models.list.LabelValueItem;
import com.obledex.app.ui.foundation.R;

public abstract class LabelValueItemBinding extends ViewDataBinding {
  /**
   * Receives the model's label text.
   */
  @NonNull
  public final TextView label;

  @NonNull
  public final ConstraintLayout labelValueItem;

  /**
   * Receives the model's value text and its start icon.
   */
  @NonNull
  public final TextView value;

  @Bindable
  protected LabelValueItem mViewModel;

  protected LabelValueItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView label, ConstraintLayout labelValueItem, TextView value) {
    // The base class receives the root and the local field count; the views are kept here in the
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.label = label;
    this.labelValueItem = labelValueItem;
    this.value = value;
  }

  public abstract void setViewModel(@Nullable LabelValueItem viewModel);

  @Nullable
  public LabelValueItem getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static LabelValueItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil; that component must supply the instance
    // binding adapters, or the concrete constructor throws.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LabelValueItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LabelValueItemBinding>inflateInternal(inflater, R.layout.label_value_item, root, attachToRoot, component);
  }

  @NonNull
  public static LabelValueItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and without attaching, so the caller places the returned root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LabelValueItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LabelValueItemBinding>inflateInternal(inflater, R.layout.label_value_item, null, false, component);
  }

  public static LabelValueItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LabelValueItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Cast because the base bind returns the general ViewDataBinding type.
    return (LabelValueItemBinding)bind(component, view, R.layout.label_value_item);
  }
}
