/*
 * Exposes the views of the achievement_metrics layout together with the AchievementMetrics model
 * they show. The views are a ConstraintLayout root, two metric views for difficulty and rarity,
 * and a text label for each. Static inflate and bind overloads build the binding from the layout
 * id. The overloads without a component argument forward the default binding component to the ones
 * that take it. The concrete subclass supplies setViewModel, and getViewModel returns the field
 * that setViewModel writes.
 */
package com.obledex.app.achievement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.R;
import com.obledex.app.core.business.achievement.model.AchievementMetrics;

public abstract class AchievementMetricsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout achievementMetrics;

  @NonNull
  public final com.obledex.app.achievement.view.AchievementMetricView difficulty;

  /**
   * The two labels are held only as references, and nothing in the binding writes to them.
   */
  @NonNull
  public final TextView difficultyLabel;

  @NonNull
  public final com.obledex.app.achievement.view.AchievementMetricView rarity;

  @NonNull
  public final TextView rarityLabel;

  @Bindable
  protected AchievementMetrics mViewModel;

  protected AchievementMetricsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout achievementMetrics,
      com.obledex.app.achievement.view.AchievementMetricView difficulty, TextView difficultyLabel,
      com.obledex.app.achievement.view.AchievementMetricView rarity, TextView rarityLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.achievementMetrics = achievementMetrics;
    this.difficulty = difficulty;
    this.difficultyLabel = difficultyLabel;
    this.rarity = rarity;
    this.rarityLabel = rarityLabel;
  }

  public abstract void setViewModel(@Nullable AchievementMetrics viewModel);

  @Nullable
  public AchievementMetrics getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AchievementMetricsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementMetricsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the inflated root is returned unattached, although root can still
    // supply its layout params.
    return ViewDataBinding.<AchievementMetricsBinding>inflateInternal(inflater, R.layout.achievement_metrics, root, attachToRoot, component);
  }

  @NonNull
  public static AchievementMetricsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementMetricsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and attachToRoot is false, so the caller must place the returned root
    // into a view tree.
    return ViewDataBinding.<AchievementMetricsBinding>inflateInternal(inflater, R.layout.achievement_metrics, null, false, component);
  }

  @NonNull
  public static AchievementMetricsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementMetricsBinding bind(@NonNull View view, @Nullable Object component) {
    // The runtime picks the binding class from the layout id passed here, so view must be the root
    // of an achievement_metrics layout for the cast to hold.
    return (AchievementMetricsBinding)bind(component, view, R.layout.achievement_metrics);
  }
}
