/*
 * Exposes the one achievement view of the achievement_level layout and the AchievementLevel model
 * it shows. Static factories either inflate that layout or attach to a view that is already
 * inflated. Each inflate or bind overload without a component argument looks up the default
 * binding component and passes it to the overload that takes one. That overload gives the layout
 * id to the data binding runtime. The concrete subclass supplies setViewModel, and getViewModel
 * returns the field that setViewModel writes.
 */
package com.obledex.app.achievement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.R;
import com.obledex.app.achievement.view.AchievementView;
import com.obledex.app.core.business.achievement.model.AchievementLevel;

public abstract class AchievementLevelBinding extends ViewDataBinding {
  @NonNull
  public final AchievementView achievement;

  @Bindable
  protected AchievementLevel mViewModel;

  protected AchievementLevelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AchievementView achievement) {
    super(_bindingComponent, _root, _localFieldCount);
    this.achievement = achievement;
  }

  public abstract void setViewModel(@Nullable AchievementLevel viewModel);

  @Nullable
  public AchievementLevel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AchievementLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing attachToRoot false returns the inflated root without adding it to root, though root
    // can still supply layout params.
    return ViewDataBinding.<AchievementLevelBinding>inflateInternal(inflater, R.layout.achievement_level, root, attachToRoot, component);
  }

  @NonNull
  public static AchievementLevelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and attachToRoot is false, so the caller must add the returned root to a
    // view tree itself.
    return ViewDataBinding.<AchievementLevelBinding>inflateInternal(inflater, R.layout.achievement_level, null, false, component);
  }

  @NonNull
  public static AchievementLevelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementLevelBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects view to be the root of an achievement_level layout, since the runtime
    // chooses the binding class by the layout id given here.
    return (AchievementLevelBinding)bind(component, view, R.layout.achievement_level);
  }
}
