/*
 * Gives typed, final access to the fourteen views of the manual card layout and creates such
 * bindings. Each inflate overload inflates R.layout.manual_card_view through
 * ViewDataBinding.inflateInternal. Each bind overload wraps a view that was already inflated from
 * that layout. The overloads without a component argument forward
 * DataBindingUtil.getDefaultComponent(). The constructor is protected, so instances come from a
 * subclass that finds the views and passes them in.
 */
package com.obledex.app.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.android.widget.DefaultButton;
import com.obledex.app.core.android.widget.TextButton;
import com.obledex.app.core.components.cardstack.view.CardView;
import com.obledex.app.game.R;
import com.obledex.app.game.manualcard.view.ManualCardWebView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class ManualCardViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final DefaultButton btnCancelGame;

  @NonNull
  public final FloatingActionButton gameInfoPageHighscoreButton;

  @NonNull
  public final ImageView howto;

  @NonNull
  public final CardView manualCardView;

  @NonNull
  public final FloatingActionButton muteButton;

  @NonNull
  public final TextButton reportGameError;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ConstraintLayout scrollViewContent;

  @NonNull
  public final View shadow;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView toManualLink;

  @NonNull
  public final AppCompatImageView toManualLinkIcon;

  @NonNull
  public final ManualCardWebView webView;

  /**
   * Receives the views already found in the inflated hierarchy. _localFieldCount is the number of
   * observable fields the binding tracks, and _bindingComponent supplies any custom binding
   * adapters.
   */
  protected ManualCardViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton backButton, DefaultButton btnCancelGame,
      FloatingActionButton gameInfoPageHighscoreButton, ImageView howto, CardView manualCardView,
      FloatingActionButton muteButton, TextButton reportGameError, NestedScrollView scrollView,
      ConstraintLayout scrollViewContent, View shadow, TextView title, TextView toManualLink,
      AppCompatImageView toManualLinkIcon, ManualCardWebView webView) {
    // Java requires super() to run before anything else, so the base state exists before the view
    // fields are assigned; the fields are final, so each is set exactly once here.
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.btnCancelGame = btnCancelGame;
    this.gameInfoPageHighscoreButton = gameInfoPageHighscoreButton;
    this.howto = howto;
    this.manualCardView = manualCardView;
    this.muteButton = muteButton;
    this.reportGameError = reportGameError;
    this.scrollView = scrollView;
    this.scrollViewContent = scrollViewContent;
    this.shadow = shadow;
    this.title = title;
    this.toManualLink = toManualLink;
    this.toManualLinkIcon = toManualLinkIcon;
    this.webView = webView;
  }

  /**
   * As with LayoutInflater.inflate, root only supplies layout parameters unless attachToRoot is
   * true, in which case the inflated card is also added to it.
   */
  @NonNull
  public static ManualCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ManualCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and asks the registered binder mappers for the binding
    // that belongs to R.layout.manual_card_view.
    return ViewDataBinding.<ManualCardViewBinding>inflateInternal(inflater, R.layout.manual_card_view, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the card gets no parent-derived layout parameters and is not
   * attached anywhere.
   */
  @NonNull
  public static ManualCardViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ManualCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ManualCardViewBinding>inflateInternal(inflater, R.layout.manual_card_view, null, false, component);
  }

  public static ManualCardViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ManualCardViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The mapper picks the binding class from the layout id, so the cast holds only if the view
    // was inflated from manual_card_view and still carries that layout's tag.
    return (ManualCardViewBinding)bind(component, view, R.layout.manual_card_view);
  }
}
