/*
 * Holds typed references to the headline, icon and subline views of a hidden-titles row, together
 * with its bindable HiddenTitlesItem model. Static inflate and bind factories build or attach a
 * binding for R.layout.hidden_titles_item through ViewDataBinding, using DataBindingUtil's default
 * component unless one is passed. A subclass implements setViewModel to apply the model to these
 * views.
 */
package com.obledex.app.achievement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.R;
import com.obledex.app.achievement.items.HiddenTitlesItem;

public abstract class HiddenTitlesItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView headline;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subline;

  /**
   * Null until setViewModel is called; getViewModel returns it unchanged.
   */
  @Bindable
  protected HiddenTitlesItem mViewModel;

  /**
   * The subclass passes views already found in the inflated layout, plus the number of observable
   * fields it tracks.
   */
  protected HiddenTitlesItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView headline, ImageView icon, TextView subline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headline = headline;
    this.icon = icon;
    this.subline = subline;
  }

  public abstract void setViewModel(@Nullable HiddenTitlesItem viewModel);

  @Nullable
  public HiddenTitlesItem getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot true the inflated row is added to root; with false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static HiddenTitlesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HiddenTitlesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HiddenTitlesItemBinding>inflateInternal(inflater, R.layout.hidden_titles_item, root, attachToRoot, component);
  }

  @NonNull
  public static HiddenTitlesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HiddenTitlesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root's layout parameters from XML are not applied at inflation time.
    return ViewDataBinding.<HiddenTitlesItemBinding>inflateInternal(inflater, R.layout.hidden_titles_item, null, false, component);
  }

  @NonNull
  public static HiddenTitlesItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HiddenTitlesItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding for a view that is expected to be the root of hidden_titles_item.
    return (HiddenTitlesItemBinding)bind(component, view, R.layout.hidden_titles_item);
  }
}
