/*
 * Exposes the four views of the cardstack_wallet layout as typed final fields and offers static
 * ways to obtain an instance. The inflate methods create the layout through
 * ViewDataBinding.inflateInternal, and bind wraps a view already inflated from that layout. The
 * concrete subclass fills the fields from its constructor. No variables exist here, so nothing has
 * to be set after creation.
 */
package com.obledex.app.feature.legacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.feature.legacy.R;

public abstract class CardstackWalletBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout cardStackWallet;

  @NonNull
  public final ImageButton expandButton;

  @NonNull
  public final ImageButton openGamesButton;

  @NonNull
  public final ImageView wallet;

  /**
   * _localFieldCount is the number of observable slots the subclass watches; the concrete subclass
   * passes 0.
   */
  protected CardstackWalletBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout cardStackWallet, ImageButton expandButton, ImageButton openGamesButton,
      ImageView wallet) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardStackWallet = cardStackWallet;
    this.expandButton = expandButton;
    this.openGamesButton = openGamesButton;
    this.wallet = wallet;
  }

  /**
   * When root is non-null and attachToRoot is true, the inflated view is added to root. With a
   * root but attachToRoot false, root only supplies layout parameters for the top view.
   */
  @NonNull
  public static CardstackWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CardstackWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CardstackWalletBinding>inflateInternal(inflater, R.layout.cardstack_wallet, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the top view gets no layout parameters from one until it is added
   * somewhere.
   */
  @NonNull
  public static CardstackWalletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CardstackWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CardstackWalletBinding>inflateInternal(inflater, R.layout.cardstack_wallet, null, false, component);
  }

  /**
   * The view must be the root of a cardstack_wallet inflation; the result is cast to this type.
   */
  public static CardstackWalletBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CardstackWalletBinding bind(@NonNull View view, @Nullable Object component) {
    return (CardstackWalletBinding)bind(component, view, R.layout.cardstack_wallet);
  }
}
