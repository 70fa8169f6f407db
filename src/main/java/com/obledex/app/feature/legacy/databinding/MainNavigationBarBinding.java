/*
 * Holds typed references to the navigation bar's root ConstraintLayout and to its five included
 * items: four icon-and-label items and one avatar item. It also offers static entry points that
 * inflate the main_navigation_bar layout or attach to a view that already exists. Each inflate or
 * bind overload without a component argument passes DataBindingUtil.getDefaultComponent() to its
 * twin that takes one. All paths therefore end in ViewDataBinding.inflateInternal or bind. The
 * fields are final and are filled once by the concrete subclass's constructor.
 */
package com.obledex.app.feature.legacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.feature.legacy.R;

public abstract class MainNavigationBarBinding extends ViewDataBinding {
  @NonNull
  public final MainNavigationBarItemBinding friends;

  @NonNull
  public final MainNavigationBarItemBinding games;

  @NonNull
  public final MainNavigationBarItemBinding groups;

  @NonNull
  public final ConstraintLayout navigationBar;

  @NonNull
  public final MainNavigationBarAvatarItemBinding profile;

  @NonNull
  public final MainNavigationBarItemBinding tournaments;

  /**
   * Subclasses pass in the views and child bindings they found in the layout. _localFieldCount
   * sizes the base class's table of observed local fields.
   */
  protected MainNavigationBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MainNavigationBarItemBinding friends, MainNavigationBarItemBinding games,
      MainNavigationBarItemBinding groups, ConstraintLayout navigationBar,
      MainNavigationBarAvatarItemBinding profile, MainNavigationBarItemBinding tournaments) {
    super(_bindingComponent, _root, _localFieldCount);
    this.friends = friends;
    this.games = games;
    this.groups = groups;
    this.navigationBar = navigationBar;
    this.profile = profile;
    this.tournaments = tournaments;
  }

  @NonNull
  public static MainNavigationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainNavigationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters for the inflated bar. With
    // true, the bar is also added to root as a child.
    return ViewDataBinding.<MainNavigationBarBinding>inflateInternal(inflater, R.layout.main_navigation_bar, root, attachToRoot, component);
  }

  @NonNull
  public static MainNavigationBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainNavigationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and false, so the bar comes back detached and without parent
    // layout parameters.
    return ViewDataBinding.<MainNavigationBarBinding>inflateInternal(inflater, R.layout.main_navigation_bar, null, false, component);
  }

  public static MainNavigationBarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainNavigationBarBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of a main_navigation_bar layout.
    return (MainNavigationBarBinding)bind(component, view, R.layout.main_navigation_bar);
  }


}
