/*
 * Declares a profile tab bar item: an icon, a label, a container and a text button view, plus four
 * bindable inputs (value, icon, label and a click listener). The getters return the stored
 * protected fields. The abstract setters leave storing and rebinding to a concrete subclass.
 * Static inflate and bind overloads load the user_profile_tabbar_item layout or attach to it. The
 * shorter ones pass DataBindingUtil's default component to the longer ones, which call
 * ViewDataBinding.inflateInternal or bind.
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

public abstract class UserProfileTabbarItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView label;

  @NonNull
  public final ConstraintLayout navigationBarItem;

  @NonNull
  public final TextView textButton;

  /**
   * Nullable text input. getValue returns null until a setter assigns it.
   */
  @Bindable
  protected String mValue;

  @Bindable
  protected Drawable mIcon;

  @Bindable
  protected String mLabel;

  /**
   * Listener kept as given. The annotations allow null both here and in setOnClick.
   */
  @Bindable
  protected View.OnClickListener mOnClick;

  /**
   * Receives the four views the subclass located. Each is final and assigned only here.
   */
  protected UserProfileTabbarItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconView, TextView label, ConstraintLayout navigationBarItem,
      TextView textButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.label = label;
    this.navigationBarItem = navigationBarItem;
    this.textButton = textButton;
  }

  /**
   * Implementations record the value in mValue, which getValue reads back.
   */
  public abstract void setValue(@Nullable String value);

  @Nullable
  public String getValue() {
    return mValue;
  }

  public abstract void setIcon(@Nullable Drawable icon);

  @Nullable
  public Drawable getIcon() {
    return mIcon;
  }

  public abstract void setLabel(@Nullable String label);

  @Nullable
  public String getLabel() {
    return mLabel;
  }

  /**
   * Implementations store the listener in mOnClick. The getter does not wrap or copy it.
   */
  public abstract void setOnClick(@Nullable View.OnClickListener onClick);

  @Nullable
  public View.OnClickListener getOnClick() {
    return mOnClick;
  }

  @NonNull
  public static UserProfileTabbarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static UserProfileTabbarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated item is added to root. Otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<UserProfileTabbarItemBinding>inflateInternal(inflater, R.layout.user_profile_tabbar_item, root, attachToRoot, component);
  }

  @NonNull
  public static UserProfileTabbarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static UserProfileTabbarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and false, so the item comes back detached.
    return ViewDataBinding.<UserProfileTabbarItemBinding>inflateInternal(inflater, R.layout.user_profile_tabbar_item, null, false, component);
  }

  public static UserProfileTabbarItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserProfileTabbarItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when view is the root of a user_profile_tabbar_item layout.
    return (UserProfileTabbarItemBinding)bind(component, view, R.layout.user_profile_tabbar_item);
  }


}
