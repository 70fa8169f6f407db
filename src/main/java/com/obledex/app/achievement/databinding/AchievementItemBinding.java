/*
 * Abstract binding for the achievement_item layout. It holds final references to the layout's
 * views, including a nested AchievementLevelBinding for an included layout, and the bindable
 * AchievementItem view model. Its static inflate and bind helpers create the concrete binding
 * through the data-binding runtime. They use the default component unless the caller passes one.
 */
package com.obledex.app.achievement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.R;
import com.obledex.app.achievement.view.AchievementItemView;
import com.obledex.app.achievement.view.AchievementProgressDetailsView;
import com.obledex.app.achievement.viewmodel.AchievementItem;
import com.obledex.app.core.android.widget.TextButton;

public abstract class AchievementItemBinding extends ViewDataBinding {
  @NonNull
  public final AchievementItemView achievementItem;

  @NonNull
  public final AchievementLevelBinding currentAchievementLevel;

  @NonNull
  public final Guideline defaultHeight;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextButton equipButton;

  @NonNull
  public final TextView equippedLabel;

  @NonNull
  public final ImageView gameIcon;

  @NonNull
  public final TextView hiddenTitleLabel;

  @NonNull
  public final AchievementProgressDetailsView progressDetails;

  @NonNull
  public final TextView progressDetailsLabel;

  /**
   * Read by getViewModel; only the subclass's setViewModel writes it, and that also marks the
   * binding dirty.
   */
  @Bindable
  protected AchievementItem mViewModel;

  /**
   * _localFieldCount goes to the base class; the implementation passes 1, for the observed level
   * binding.
   */
  protected AchievementItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AchievementItemView achievementItem, AchievementLevelBinding currentAchievementLevel,
      Guideline defaultHeight, TextView description, TextButton equipButton, TextView equippedLabel,
      ImageView gameIcon, TextView hiddenTitleLabel, AchievementProgressDetailsView progressDetails,
      TextView progressDetailsLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.achievementItem = achievementItem;
    this.currentAchievementLevel = currentAchievementLevel;
    this.defaultHeight = defaultHeight;
    this.description = description;
    this.equipButton = equipButton;
    this.equippedLabel = equippedLabel;
    this.gameIcon = gameIcon;
    this.hiddenTitleLabel = hiddenTitleLabel;
    this.progressDetails = progressDetails;
    this.progressDetailsLabel = progressDetailsLabel;
  }

  /**
   * Accepts null; a null model leaves text values null and hides the views whose visibility
   * depends on the model.
   */
  public abstract void setViewModel(@Nullable AchievementItem viewModel);

  @Nullable
  public AchievementItem getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AchievementItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil.getDefaultComponent() as the component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The mappers resolve the concrete type; for R.layout.achievement_item with tag
    // "layout/achievement_item_0" the achievement mapper returns AchievementItemBindingImpl.
    return ViewDataBinding.<AchievementItemBinding>inflateInternal(inflater, R.layout.achievement_item, root, attachToRoot, component);
  }

  @NonNull
  public static AchievementItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return ViewDataBinding.<AchievementItemBinding>inflateInternal(inflater, R.layout.achievement_item, null, false, component);
  }

  @NonNull
  public static AchievementItemBinding bind(@NonNull View view) {
    // Binds an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AchievementItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper builds AchievementItemBindingImpl for this layout; a root
    // with the wrong tag makes the mapper throw IllegalArgumentException first.
    return (AchievementItemBinding)bind(component, view, R.layout.achievement_item);
  }
}
