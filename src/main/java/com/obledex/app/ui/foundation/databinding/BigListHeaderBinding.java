/*
 * Exposes the views of the big_list_header layout as public fields and keeps the ListHeader shown
 * in it as a bindable property. The static inflate and bind methods create or attach an instance
 * through the data binding library, always for R.layout.big_list_header. The subclass implements
 * setViewModel and turns the model into view state, and getViewModel returns whatever setViewModel
 * last stored, null included.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.android.widget.items.BigListHeaderView;
import com.obledex.app.core.models.list.ListHeader;
import com.obledex.app.ui.foundation.R;
import com.google.android.material.button.MaterialButton;

public abstract class BigListHeaderBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton actionButton;

  @NonNull
  public final MaterialButton actionLink;

  @NonNull
  public final TextView headline;

  @NonNull
  public final TextView headlineSingle;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final BigListHeaderView listHeader;

  @NonNull
  public final View notificationBadge;

  @NonNull
  public final TextView subline;

  /**
   * Read by getViewModel and by the subclass when binding and handling clicks; written only by
   * setViewModel.
   */
  @Bindable
  protected ListHeader mViewModel;

  /**
   * Called only by the subclass, which passes the views it looked up; each argument lands in the
   * field of the same name, so the parameter order must match the order in which the subclass
   * casts its binding slots.
   */
  protected BigListHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton actionButton, MaterialButton actionLink, TextView headline,
      TextView headlineSingle, ImageView icon, BigListHeaderView listHeader,
      View notificationBadge, TextView subline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.actionLink = actionLink;
    this.headline = headline;
    this.headlineSingle = headlineSingle;
    this.icon = icon;
    this.listHeader = listHeader;
    this.notificationBadge = notificationBadge;
    this.subline = subline;
  }

  public abstract void setViewModel(@Nullable ListHeader viewModel);

  @Nullable
  public ListHeader getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default component registered with DataBindingUtil and attaches the inflated root to
   * root only when attachToRoot is true.
   */
  @NonNull
  public static BigListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BigListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BigListHeaderBinding>inflateInternal(inflater, R.layout.big_list_header, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the caller must add the returned root to a
   * hierarchy itself.
   */
  @NonNull
  public static BigListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BigListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BigListHeaderBinding>inflateInternal(inflater, R.layout.big_list_header, null, false, component);
  }

  /**
   * Wraps an already inflated view that must be the root of big_list_header; the layout id is
   * passed so the library can match the view to this binding.
   */
  public static BigListHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BigListHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    return (BigListHeaderBinding)bind(component, view, R.layout.big_list_header);
  }
}
