/*
 * Abstract binding for the horizontal_item_list layout, in which a HorizontalItemListView is shown
 * from an ItemList model. The static methods are the ways to obtain an instance: the inflate forms
 * build the layout and the bind forms wrap an inflated view. Each one reaches
 * ViewDataBinding.inflateInternal or bind with R.layout.horizontal_item_list, which creates the
 * concrete subclass. The recyclerView field gives direct access to the list view, and setViewModel
 * supplies its data.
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

import com.obledex.app.core.components.list.model.ItemList;
import com.obledex.app.core.components.list.view.HorizontalItemListView;
import com.obledex.app.ui.foundation.R;

public abstract class HorizontalItemListBinding extends ViewDataBinding {
  /**
   * Despite the field name, its type is HorizontalItemListView, and it is the root of the layout.
   */
  @NonNull
  public final HorizontalItemListView recyclerView;

  @Bindable
  protected ItemList mViewModel;

  protected HorizontalItemListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HorizontalItemListView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  public abstract void setViewModel(@Nullable ItemList viewModel);

  @Nullable
  public ItemList getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HorizontalItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component from DataBindingUtil; attachToRoot controls whether the view
    // is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HorizontalItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HorizontalItemListBinding>inflateInternal(inflater, R.layout.horizontal_item_list, root, attachToRoot, component);
  }

  @NonNull
  public static HorizontalItemListBinding inflate(@NonNull LayoutInflater inflater) {
    // The delegate inflates without a parent and without attaching, so the returned root view is
    // left for the caller to place.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HorizontalItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HorizontalItemListBinding>inflateInternal(inflater, R.layout.horizontal_item_list, null, false, component);
  }

  public static HorizontalItemListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HorizontalItemListBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind looks the binding up by layout id and returns the general type, so the result
    // is cast.
    return (HorizontalItemListBinding)bind(component, view, R.layout.horizontal_item_list);
  }
}
