/*
 * Exposes the single TextView of the news_tag_item layout, together with static inflate and bind
 * helpers that hand that layout id to the data binding runtime. No bound variables are declared.
 * Overloads without a component argument use DataBindingUtil's default component.
 */
package com.obledex.app.feature.news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class NewsTagItemBinding extends ViewDataBinding {
  // views
  @NonNull
  public final android.widget.TextView text;

  protected NewsTagItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    // The reference is final, so it stays the same for the binding's whole life.
    this.text = text;
  }

  public static NewsTagItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; with attachToRoot false the caller adds the view to
    // root itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NewsTagItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id tells the runtime which binding to build for the inflated view.
    return ViewDataBinding.<NewsTagItemBinding>inflateInternal(inflater, com.obledex.app.feature.news.R.layout.news_tag_item, root, attachToRoot, component);
  }

  public static NewsTagItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NewsTagItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place the returned view.
    return ViewDataBinding.<NewsTagItemBinding>inflateInternal(inflater, com.obledex.app.feature.news.R.layout.news_tag_item, null, false, component);
  }

  public static NewsTagItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NewsTagItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the runtime's binding for news_tag_item to this type.
    return (NewsTagItemBinding)bind(component, view, com.obledex.app.feature.news.R.layout.news_tag_item);
  }
}
