/*
 * Declares one navigation bar item: the icon, label, container and notification badge views, plus
 * four bindable inputs (active, notificationCount, label and icon). The getters return the stored
 * protected fields. The abstract setters are left to the concrete subclass, which stores each
 * value and decides what to rebind. Static inflate and bind overloads load the
 * main_navigation_bar_item layout or attach to it. The shorter overloads supply DataBindingUtil's
 * default component to the longer ones.
 */
package com.obledex.app.feature.legacy.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.feature.legacy.R;

public abstract class MainNavigationBarItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  @NonNull
  public final ConstraintLayout navigationBarItem;

  @NonNull
  public final TextView notificationBadge;

  /**
   * A boxed Boolean, so it can be null. The concrete binding unboxes null as false, the inactive
   * state.
   */
  @Bindable
  protected Boolean mActive;

  @Bindable
  protected Integer mNotificationCount;

  @Bindable
  protected String mLabel;

  @Bindable
  protected Drawable mIcon;

  /**
   * Takes the four views the subclass located in the layout. Each is final and assigned only here.
   */
  protected MainNavigationBarItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView label, ConstraintLayout navigationBarItem,
      TextView notificationBadge) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.label = label;
    this.navigationBarItem = navigationBarItem;
    this.notificationBadge = notificationBadge;
  }

  /**
   * Implementations record the value in mActive. getActive only reads that field back.
   */
  public abstract void setActive(@Nullable Boolean active);

  @Nullable
  public Boolean getActive() {
    return mActive;
  }

  public abstract void setNotificationCount(@Nullable Integer notificationCount);

  @Nullable
  public Integer getNotificationCount() {
    return mNotificationCount;
  }

  public abstract void setLabel(@Nullable String label);

  @Nullable
  public String getLabel() {
    return mLabel;
  }

  /**
   * Implementations store the drawable in mIcon, which getIcon returns as is.
   */
  public abstract void setIcon(@Nullable Drawable icon);

  @Nullable
  public Drawable getIcon() {
    return mIcon;
  }

  @NonNull
  public static MainNavigationBarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainNavigationBarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated item is added to root. Otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<MainNavigationBarItemBinding>inflateInternal(inflater, R.layout.main_navigation_bar_item, root, attachToRoot, component);
  }

  @NonNull
  public static MainNavigationBarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainNavigationBarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and false, so the item comes back detached.
    return ViewDataBinding.<MainNavigationBarItemBinding>inflateInternal(inflater, R.layout.main_navigation_bar_item, null, false, component);
  }

  public static MainNavigationBarItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainNavigationBarItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of a main_navigation_bar_item layout.
    return (MainNavigationBarItemBinding)bind(component, view, R.layout.main_navigation_bar_item);
  }


}
