/*
 * Exposes the single TextView of achievement_progress_detail and the AchievementProgressDetail
 * model it shows. Static factories inflate the layout or attach to an existing view. Overloads
 * without a component argument forward the default binding component to the ones that take it. The
 * component matters here: the concrete subclass demands one that provides BindingAdapters, so
 * creation is rejected when no suitable component is available.
 */
package com.obledex.app.achievement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.R;
import com.obledex.app.core.business.achievement.model.AchievementProgressDetail;

public abstract class AchievementProgressDetailBinding extends ViewDataBinding {
  @NonNull
  public final TextView achievementProgressDetail;

  @Bindable
  protected AchievementProgressDetail mViewModel;

  protected AchievementProgressDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView achievementProgressDetail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.achievementProgressDetail = achievementProgressDetail;
  }

  public abstract void setViewModel(@Nullable AchievementProgressDetail viewModel);

  @Nullable
  public AchievementProgressDetail getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AchievementProgressDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementProgressDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the TextView is returned unattached, and root only supplies layout
    // params.
    return ViewDataBinding.<AchievementProgressDetailBinding>inflateInternal(inflater, R.layout.achievement_progress_detail, root, attachToRoot, component);
  }

  @NonNull
  public static AchievementProgressDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementProgressDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attaching, the caller must add the returned TextView to a view tree.
    return ViewDataBinding.<AchievementProgressDetailBinding>inflateInternal(inflater, R.layout.achievement_progress_detail, null, false, component);
  }

  @NonNull
  public static AchievementProgressDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementProgressDetailBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The binding class is chosen by the achievement_progress_detail layout id, so view must be
    // that layout's root for the cast to hold.
    return (AchievementProgressDetailBinding)bind(component, view, R.layout.achievement_progress_detail);
  }
}
