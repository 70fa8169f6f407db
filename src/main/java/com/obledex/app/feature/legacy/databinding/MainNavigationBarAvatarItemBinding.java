/*
 * Describes the navigation bar avatar item as five typed view references and four bindable values:
 * active, notificationCount, label and icon. Static factories inflate the avatar item layout or
 * bind an existing tree from it, and forms without a component argument pass DataBindingUtil's
 * default component to the overloads that take one. A subclass provides the four abstract setters
 * and stores into the protected fields that the matching getters return. Every stored value is a
 * nullable object type, so an unset value reads as null rather than false or zero.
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

public abstract class MainNavigationBarAvatarItemBinding extends ViewDataBinding {
  /**
   * A TextView badge that is part of the item but is not tied to any of the four bindable values.
   */
  @NonNull
  public final TextView eloPlusBadge;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  @NonNull
  public final ConstraintLayout navigationBarItem;

  /**
   * Exposed for direct use; none of the bindable values is written to this badge by the binding
   * itself.
   */
  @NonNull
  public final TextView notificationBadge;

  /**
   * A boxed Boolean, so there are three states: null (never set), true and false.
   */
  @Bindable
  protected Boolean mActive;

  /**
   * Boxed, so null is kept apart from a count of zero.
   */
  @Bindable
  protected Integer mNotificationCount;

  @Bindable
  protected String mLabel;

  @Bindable
  protected Drawable mIcon;

  /**
   * The five views are resolved by the subclass and stored once in final fields.
   */
  protected MainNavigationBarAvatarItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView eloPlusBadge, ImageView icon, TextView label,
      ConstraintLayout navigationBarItem, TextView notificationBadge) {
    super(_bindingComponent, _root, _localFieldCount);
    this.eloPlusBadge = eloPlusBadge;
    this.icon = icon;
    this.label = label;
    this.navigationBarItem = navigationBarItem;
    this.notificationBadge = notificationBadge;
  }

  /**
   * Each subclass decides whether a new value schedules a rebind; the getter only reads the stored
   * field.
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

  public abstract void setIcon(@Nullable Drawable icon);

  @Nullable
  public Drawable getIcon() {
    return mIcon;
  }

  @NonNull
  public static MainNavigationBarAvatarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainNavigationBarAvatarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id ties the returned binding to the avatar item resource; root and attachToRoot
    // go straight to the inflater.
    return ViewDataBinding.<MainNavigationBarAvatarItemBinding>inflateInternal(inflater, R.layout.main_navigation_bar_avatar_item, root, attachToRoot, component);
  }

  @NonNull
  public static MainNavigationBarAvatarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainNavigationBarAvatarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false returns a detached tree that the caller must add to a
    // parent.
    return ViewDataBinding.<MainNavigationBarAvatarItemBinding>inflateInternal(inflater, R.layout.main_navigation_bar_avatar_item, null, false, component);
  }

  public static MainNavigationBarAvatarItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainNavigationBarAvatarItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only for a view inflated from the avatar item layout, since that id picks the
    // binding class.
    return (MainNavigationBarAvatarItemBinding)bind(component, view, R.layout.main_navigation_bar_avatar_item);
  }
}
