/*
 * Declares the binding for the card_container_view layout, whose only bound view is the
 * CardContainerView root, and keeps the bindable CardContainerViewModel. Static methods inflate
 * the layout or attach to an inflated view. The subclass implements setViewModel and feeds the
 * model's items, visible card and scroll events to the view.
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

import com.obledex.app.core.components.cardstack.view.CardContainerView;
import com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel;
import com.obledex.app.ui.foundation.R;

public abstract class CardContainerViewBinding extends ViewDataBinding {
  /**
   * Filled by the subclass from binding slot 0, the layout root.
   */
  @NonNull
  public final CardContainerView cardContainer;

  /**
   * Written only by the subclass's setViewModel; getViewModel returns it as it is, null included.
   */
  @Bindable
  protected CardContainerViewModel mViewModel;

  /**
   * The subclass passes 2 as the local field count, one for each observable it watches.
   */
  protected CardContainerViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardContainerView cardContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardContainer = cardContainer;
  }

  public abstract void setViewModel(@Nullable CardContainerViewModel viewModel);

  @Nullable
  public CardContainerViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default DataBindingUtil component and attaches to root only if attachToRoot is true.
   */
  @NonNull
  public static CardContainerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CardContainerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CardContainerViewBinding>inflateInternal(inflater, R.layout.card_container_view, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, leaving the caller to add the root view.
   */
  @NonNull
  public static CardContainerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CardContainerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CardContainerViewBinding>inflateInternal(inflater, R.layout.card_container_view, null, false, component);
  }

  /**
   * Wraps a view that must already be the root of an inflated card_container_view.
   */
  public static CardContainerViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CardContainerViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (CardContainerViewBinding)bind(component, view, R.layout.card_container_view);
  }
}
