/*
 * Abstract binding for the link_item layout: a ConstraintLayout root holding an ImageButton and a
 * TextView, tied to a LinkItem model. The static inflate overloads create the layout with or
 * without a parent, and the bind overloads wrap an inflated view. Each one resolves to
 * ViewDataBinding.inflateInternal or bind with R.layout.link_item, and the concrete binding comes
 * back from those calls. The button, label and linkItem fields give callers direct access to the
 * views, and the model is supplied through setViewModel.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.models.LinkItem;
import com.obledex.app.ui.foundation.R;

public abstract class LinkItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton button;

  @NonNull
  public final TextView label;

  @NonNull
  public final ConstraintLayout linkItem;

  @Bindable
  protected LinkItem mViewModel;

  protected LinkItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton button, TextView label, ConstraintLayout linkItem) {
    // Only the root and local field count go to the base class; the three views are kept in the
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.label = label;
    this.linkItem = linkItem;
  }

  public abstract void setViewModel(@Nullable LinkItem viewModel);

  @Nullable
  public LinkItem getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static LinkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Takes the default component from DataBindingUtil; attachToRoot decides whether the view is
    // added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LinkItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LinkItemBinding>inflateInternal(inflater, R.layout.link_item, root, attachToRoot, component);
  }

  @NonNull
  public static LinkItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The delegate inflates with no parent and no attachment, so the caller must add the returned
    // root to a hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LinkItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<LinkItemBinding>inflateInternal(inflater, R.layout.link_item, null, false, component);
  }

  public static LinkItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LinkItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a general ViewDataBinding for this layout id, so the result is cast to
    // LinkItemBinding.
    return (LinkItemBinding)bind(component, view, R.layout.link_item);
  }
}
