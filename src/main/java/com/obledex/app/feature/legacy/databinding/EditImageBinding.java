/*
 * Gives typed access to the eight views of the edit_image layout and holds the EditImageViewModel
 * those views are bound to. Instances come from the static inflate methods, which create the
 * layout, or from bind, which wraps a view already inflated from it. The concrete subclass fills
 * the view fields in its constructor and implements setViewModel, which stores the model and
 * schedules a rebind. getViewModel returns whatever was last stored, and that is null until
 * setViewModel runs.
 */
package com.obledex.app.feature.legacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.android.widget.CircularOverlay;
import com.obledex.app.core.android.widget.DefaultButton;
import com.obledex.app.feature.legacy.R;
import com.obledex.app.screens.editimage.EditImageViewModel;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public abstract class EditImageBinding extends ViewDataBinding {
  @NonNull
  public final DefaultButton cancelButton;

  @NonNull
  public final CircularOverlay circularOverlay;

  @NonNull
  public final View fill1;

  @NonNull
  public final View fill2;

  @NonNull
  public final View modalOverlay;

  @NonNull
  public final DefaultButton okButton;

  @NonNull
  public final ImageView profilePhoto;

  @NonNull
  public final MaterialProgressBar progressBar;

  /**
   * Bindable gives this property the BR.viewModel id that setVariable and notifyPropertyChanged
   * use.
   */
  @Bindable
  protected EditImageViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass may watch; the concrete
   * subclass passes 1 for the view model's LiveData state.
   */
  protected EditImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DefaultButton cancelButton, CircularOverlay circularOverlay, View fill1, View fill2,
      View modalOverlay, DefaultButton okButton, ImageView profilePhoto,
      MaterialProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.circularOverlay = circularOverlay;
    this.fill1 = fill1;
    this.fill2 = fill2;
    this.modalOverlay = modalOverlay;
    this.okButton = okButton;
    this.profilePhoto = profilePhoto;
    this.progressBar = progressBar;
  }

  /**
   * Implementations must store the model in mViewModel and request a rebind, because getViewModel
   * reads that field directly.
   */
  public abstract void setViewModel(@Nullable EditImageViewModel viewModel);

  @Nullable
  public EditImageViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * When root is non-null and attachToRoot is true, the inflated view is added to root. With a
   * root but attachToRoot false, root only supplies layout parameters for the top view.
   */
  @NonNull
  public static EditImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EditImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EditImageBinding>inflateInternal(inflater, R.layout.edit_image, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the top view gets no layout parameters from one until it is
   * attached.
   */
  @NonNull
  public static EditImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EditImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<EditImageBinding>inflateInternal(inflater, R.layout.edit_image, null, false, component);
  }

  public static EditImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must be the root of an edit_image inflation; the result is cast to this type.
   */
  @Deprecated
  public static EditImageBinding bind(@NonNull View view, @Nullable Object component) {
    return (EditImageBinding)bind(component, view, R.layout.edit_image);
  }
}
