/*
 * Holds typed references to the eight views of a game comparison row, plus the bindable
 * GameComparisonItem model. The row has a challenge button, a game icon and name, user and
 * opponent progress texts with check marks, and a subline. Static inflate and bind factories
 * create or attach a binding for R.layout.game_comparison_item through ViewDataBinding. They pass
 * DataBindingUtil's default component unless a component is given, and a subclass implements
 * setViewModel to push model values into the views.
 */
package com.obledex.app.achievement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.R;
import com.obledex.app.achievement.viewmodel.GameComparisonItem;
import com.obledex.app.core.android.widget.DefaultButton;

public abstract class GameComparisonItemBinding extends ViewDataBinding {
  @NonNull
  public final DefaultButton challengeButton;

  @NonNull
  public final ImageView gameIcon;

  @NonNull
  public final TextView gameName;

  @NonNull
  public final ImageView opponentCheckMark;

  @NonNull
  public final TextView opponentProgress;

  @NonNull
  public final TextView subline;

  @NonNull
  public final ImageView userCheckMark;

  @NonNull
  public final TextView userProgress;

  @Bindable
  protected GameComparisonItem mViewModel;

  /**
   * The subclass calls this with views already located in the inflated layout; the local field
   * count tells the base class how many observable fields to track.
   */
  protected GameComparisonItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DefaultButton challengeButton, ImageView gameIcon, TextView gameName,
      ImageView opponentCheckMark, TextView opponentProgress, TextView subline,
      ImageView userCheckMark, TextView userProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.challengeButton = challengeButton;
    this.gameIcon = gameIcon;
    this.gameName = gameName;
    this.opponentCheckMark = opponentCheckMark;
    this.opponentProgress = opponentProgress;
    this.subline = subline;
    this.userCheckMark = userCheckMark;
    this.userProgress = userProgress;
  }

  public abstract void setViewModel(@Nullable GameComparisonItem viewModel);

  @Nullable
  public GameComparisonItem getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates the row with the default binding component. With attachToRoot true the row is added
   * to root; otherwise root only supplies layout parameters.
   */
  @NonNull
  public static GameComparisonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static GameComparisonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<GameComparisonItemBinding>inflateInternal(inflater, R.layout.game_comparison_item, root, attachToRoot, component);
  }

  @NonNull
  public static GameComparisonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static GameComparisonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root's layout parameters from XML are not applied at inflation time.
    return ViewDataBinding.<GameComparisonItemBinding>inflateInternal(inflater, R.layout.game_comparison_item, null, false, component);
  }

  /**
   * Wraps an already inflated view, which is expected to be the root of game_comparison_item, and
   * casts the result to this type.
   */
  @NonNull
  public static GameComparisonItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static GameComparisonItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (GameComparisonItemBinding)bind(component, view, R.layout.game_comparison_item);
  }
}
