/*
 * Exposes the views of the achievement_progress_popup layout and the AchievementProgressPopup
 * model they show. The views are the ConstraintLayout root, the explanation and increment
 * TextViews, and an AchievementView named progress. Its model type comes from the viewmodel
 * package, not the core model package that the other bindings here use. Static inflate and bind
 * overloads create the binding from the layout id, and the forms without a component forward the
 * default binding component. Subclasses implement setViewModel and write mViewModel, which
 * getViewModel returns.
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
import com.obledex.app.achievement.view.AchievementView;
import com.obledex.app.achievement.viewmodel.AchievementProgressPopup;

public abstract class AchievementProgressPopupBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout achievementProgressPopup;

  @NonNull
  public final TextView explanation;

  @NonNull
  public final TextView increment;

  /**
   * The progress view has the same AchievementView type that the achievement_level binding fills
   * through its enabled, level, progress, text and color setters.
   */
  @NonNull
  public final AchievementView progress;

  @Bindable
  protected AchievementProgressPopup mViewModel;

  protected AchievementProgressPopupBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout achievementProgressPopup, TextView explanation,
      TextView increment, AchievementView progress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.achievementProgressPopup = achievementProgressPopup;
    this.explanation = explanation;
    this.increment = increment;
    this.progress = progress;
  }

  public abstract void setViewModel(@Nullable AchievementProgressPopup viewModel);

  @Nullable
  public AchievementProgressPopup getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AchievementProgressPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementProgressPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the root comes back unattached, although root can still supply its
    // layout params.
    return ViewDataBinding.<AchievementProgressPopupBinding>inflateInternal(inflater, R.layout.achievement_progress_popup, root, attachToRoot, component);
  }

  @NonNull
  public static AchievementProgressPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementProgressPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and does not attach, so the caller must add the returned root to a view
    // tree.
    return ViewDataBinding.<AchievementProgressPopupBinding>inflateInternal(inflater, R.layout.achievement_progress_popup, null, false, component);
  }

  @NonNull
  public static AchievementProgressPopupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AchievementProgressPopupBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on view being the root of an achievement_progress_popup layout, since the
    // runtime selects the binding class by this layout id.
    return (AchievementProgressPopupBinding)bind(component, view, R.layout.achievement_progress_popup);
  }
}
