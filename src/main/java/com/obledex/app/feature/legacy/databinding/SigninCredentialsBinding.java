/*
 * Gives the sign-in credentials screen a binding whose one bindable variable is a
 * SigninCredentialsViewModel. setViewModel is abstract, so storing the model and any rebinding are
 * left to the concrete class. getViewModel returns mViewModel, which stays null until it is set.
 * Static inflate and bind overloads load the signin_credentials layout or attach to it. Those
 * without a component argument delegate with DataBindingUtil's default component.
 */
package com.obledex.app.feature.legacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.feature.legacy.R;
import com.obledex.app.screens.signincredentials.SigninCredentialsViewModel;

public abstract class SigninCredentialsBinding extends ViewDataBinding {
  @Bindable
  protected SigninCredentialsViewModel mViewModel;

  /**
   * Takes only the base-class arguments, because this binding exposes no view fields.
   */
  protected SigninCredentialsBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable SigninCredentialsViewModel viewModel);

  @Nullable
  public SigninCredentialsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static SigninCredentialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SigninCredentialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated screen is added to root. Otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<SigninCredentialsBinding>inflateInternal(inflater, R.layout.signin_credentials, root, attachToRoot, component);
  }

  @NonNull
  public static SigninCredentialsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SigninCredentialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and false, so the layout comes back detached.
    return ViewDataBinding.<SigninCredentialsBinding>inflateInternal(inflater, R.layout.signin_credentials, null, false, component);
  }

  public static SigninCredentialsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SigninCredentialsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of a signin_credentials layout.
    return (SigninCredentialsBinding)bind(component, view, R.layout.signin_credentials);
  }


}
