/*
 * Binds one navigation bar item's icon, label and active tint to its views. Setters store a value,
 * set a dirty bit and request a rebind. executeBindings later reads the bits and updates only the
 * views whose inputs changed; bit 0x10 from invalidateAll forces all of them. The label tint goes
 * through the binding component's BindingAdapters, so the constructor requires a component that
 * supplies it.
 */
package com.obledex.app.feature.legacy.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.android.databinding.BindingAdapters;
import com.obledex.app.feature.legacy.BR;
import com.obledex.app.feature.legacy.R;

public class MainNavigationBarItemBindingImpl extends MainNavigationBarItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Maps notification_badge to slot 3. The other three views are found through their binding
    // tags.
    sViewsWithIds.put(R.id.notification_badge, 3);
  }

  public MainNavigationBarItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private MainNavigationBarItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // No observed local fields. Slots 0 to 3 hold the container, icon, label and badge.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.TextView) bindings[3]
        );
    // Throws during construction when the binding component does not supply BindingAdapters, which
    // executeBindings needs for the text tint.
    ensureBindingComponentIsNotNull(BindingAdapters.class);
    this.icon.setTag(null);
    this.label.setTag(null);
    this.navigationBarItem.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x10 appears in every mask executeBindings tests (0x11, 0x12 and 0x18), so one
        // invalidation refreshes the icon, the label and the tint.
        mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Dispatches on the BR id. An unknown id changes nothing and returns false.
      if (BR.icon == variableId) {
        // A value of the wrong type fails this cast with a ClassCastException.
        setIcon((Drawable) variable);
      }
      else if (BR.label == variableId) {
        setLabel((String) variable);
      }
      else if (BR.notificationCount == variableId) {
        setNotificationCount((Integer) variable);
      }
      else if (BR.active == variableId) {
        setActive((Boolean) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setIcon(@Nullable Drawable Icon) {
    // The field is written before the bit is set, so a bind that sees 0x1 reads the new drawable.
    this.mIcon = Icon;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Notifies observers of BR.icon on this binding, then schedules executeBindings.
    notifyPropertyChanged(BR.icon);
    super.requestRebind();
  }
  @Override
  public void setLabel(@Nullable String Label) {
    this.mLabel = Label;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.label);
    super.requestRebind();
  }
  @Override
  public void setNotificationCount(@Nullable Integer NotificationCount) {
    this.mNotificationCount = NotificationCount;
  }
  @Override
  public void setActive(@Nullable Boolean Active) {
    // Setting active sets bit 0x8, which feeds the tint mask 0x18.
    this.mActive = Active;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.active);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Takes a snapshot after the flags are cleared. A setter that runs now sets its bit again, so
    // the next pass picks it up.
    android.graphics.drawable.Drawable icon = mIcon;
    java.lang.String label = mLabel;
    java.lang.Boolean active = mActive;
    boolean activeGetValue = false;
    com.obledex.app.core.ColorName activeColorPrimaryConstantsContentColor = null;

    // 0x18 combines active (0x8) with the full-refresh bit (0x10).
    if ((dirtyFlags & 0x18L) != 0) {


          // unbox active, null counts as false
          activeGetValue = androidx.databinding.ViewDataBinding.safeUnbox(active);


          if((dirtyFlags & 0x18L) != 0) {
            if(activeGetValue) {
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }

            // Example: active true gives PRIMARY_COLOR, while false or null gives CONTENT_COLOR.
            activeColorPrimaryConstantsContentColor = ((activeGetValue) ? (com.obledex.app.core.ColorName.PRIMARY_COLOR) : (com.obledex.app.core.ColorName.CONTENT_COLOR));
      }
    // Example: after setIcon alone the flags are 0x1. Only this 0x11 test matches, so the label
    // text and tint are left untouched.
    if ((dirtyFlags & 0x11L) != 0) {
      androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.icon, icon);
    }
    if ((dirtyFlags & 0x12L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label, label);
    }
    if ((dirtyFlags & 0x18L) != 0) {
      // Relies on the component's BindingAdapters, which the constructor checked.
      this.mBindingComponent.getBindingAdapters().setTextColorTint(this.label, activeColorPrimaryConstantsContentColor);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): icon
      flag 1 (0x2L): label
      flag 2 (0x4L): notificationCount
      flag 3 (0x8L): active
      flag 4 (0x10L): null
      flag 5 (0x20L): active ? PRIMARY_COLOR : CONTENT_COLOR, false branch
      flag 6 (0x40L): active ? PRIMARY_COLOR : CONTENT_COLOR, true branch
    flag mapping end*/
}
