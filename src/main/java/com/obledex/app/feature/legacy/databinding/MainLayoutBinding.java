/*
 * Describes the main screen layout as ten typed view references plus one bindable PopupManager,
 * and provides static factories to inflate that layout or bind a tree already built from it. Two
 * of the references, navigationBar and walletLayout, are nested bindings for included layouts
 * rather than plain views, so callers reach those children's views through them. The abstract
 * setPopupManager is left to a subclass, which also writes the protected field that
 * getPopupManager returns. Factories without a component argument pass DataBindingUtil's default
 * component to the overloads that take one, and those overloads tie the result to the main_layout
 * resource.
 */
package com.obledex.app.feature.legacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.android.widget.bottomsheet.BottomSheetContainerView;
import com.obledex.app.core.android.widget.dialogcontainer.DialogContainerView;
import com.obledex.app.core.components.cardstack.view.CardStackView;
import com.obledex.app.core.components.popup.PopupContainerView;
import com.obledex.app.core.components.popup.PopupManager;
import com.obledex.app.core.components.screenswitcher.view.ScreenSwitcherView;
import com.obledex.app.feature.legacy.R;

public abstract class MainLayoutBinding extends ViewDataBinding {
  @NonNull
  public final BottomSheetContainerView bottomSheetContainer;

  @NonNull
  public final CardStackView cardstack;

  @NonNull
  public final ImageView cardstackBackground;

  @NonNull
  public final DialogContainerView dialogContainer;

  @NonNull
  public final ConstraintLayout mainLayout;

  /**
   * A binding object, not a view: it carries its own views and variables and is refreshed together
   * with this binding.
   */
  @NonNull
  public final MainNavigationBarBinding navigationBar;

  @NonNull
  public final PopupContainerView popupContainer;

  @NonNull
  public final ScreenSwitcherView screenSwitcher;

  @NonNull
  public final View walletBottomDivider;

  /**
   * Also a nested binding whose root and views belong to the included wallet layout.
   */
  @NonNull
  public final CardstackWalletBinding walletLayout;

  /**
   * Null until setPopupManager is called; the subclass reads it on each binding pass and when a
   * popup is dismissed.
   */
  @Bindable
  protected PopupManager mPopupManager;

  /**
   * Every reference is assigned exactly once here and is final, so a subclass has to resolve all
   * ten before calling this constructor.
   */
  protected MainLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomSheetContainerView bottomSheetContainer, CardStackView cardstack,
      ImageView cardstackBackground, DialogContainerView dialogContainer,
      ConstraintLayout mainLayout, MainNavigationBarBinding navigationBar,
      PopupContainerView popupContainer, ScreenSwitcherView screenSwitcher, View walletBottomDivider,
      CardstackWalletBinding walletLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSheetContainer = bottomSheetContainer;
    this.cardstack = cardstack;
    this.cardstackBackground = cardstackBackground;
    this.dialogContainer = dialogContainer;
    this.mainLayout = mainLayout;
    this.navigationBar = navigationBar;
    this.popupContainer = popupContainer;
    this.screenSwitcher = screenSwitcher;
    this.walletBottomDivider = walletBottomDivider;
    this.walletLayout = walletLayout;
  }

  /**
   * Each implementation decides whether setting the manager schedules a rebind; the getter only
   * reads the stored field.
   */
  public abstract void setPopupManager(@Nullable PopupManager popupManager);

  @Nullable
  public PopupManager getPopupManager() {
    return mPopupManager;
  }

  @NonNull
  public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are forwarded untouched to the inflater together with the main_layout
    // id.
    return ViewDataBinding.<MainLayoutBinding>inflateInternal(inflater, R.layout.main_layout, root, attachToRoot, component);
  }

  @NonNull
  public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null root and attachToRoot false, the caller receives a detached tree and must add it
    // to a parent.
    return ViewDataBinding.<MainLayoutBinding>inflateInternal(inflater, R.layout.main_layout, null, false, component);
  }

  public static MainLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view being the root of a main_layout tree; the layout id selects the
    // binding class that is created.
    return (MainLayoutBinding)bind(component, view, R.layout.main_layout);
  }
}
