/*
 * Binds the avatar item layout, writing label into the label TextView and icon into the ImageView;
 * the two badges and the other two values are not written here. Setting label marks bit 0x1,
 * setting icon marks bit 0x8, and invalidateAll marks 0x10. executeBindings redraws the icon under
 * mask 0x18 and the label under mask 0x11. setNotificationCount and setActive only store their
 * values without marking a bit, and executeBindings reads neither value.
 */
package com.obledex.app.feature.legacy.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.feature.legacy.BR;

public class MainNavigationBarAvatarItemBindingImpl extends MainNavigationBarAvatarItemBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the two badges are found by id (slots 3 and 4); slots 1 and 2, the icon and label,
        // are matched through layout tags.
        sViewsWithIds.put(com.obledex.app.feature.legacy.R.id.elo_plus_badge, 3);
        sViewsWithIds.put(com.obledex.app.feature.legacy.R.id.notification_badge, 4);
    }

    public MainNavigationBarAvatarItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 the root item, 1 icon, 2 label, 3 and 4 the badges.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private MainNavigationBarAvatarItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[4]
            );
        // Tags are cleared only on the views that were matched through them; the badges resolved
        // by id keep theirs.
        this.icon.setTag(null);
        this.label.setTag(null);
        this.navigationBarItem.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the whole mask with 0x10, which matches both 0x18 and 0x11, so the next
                // pass rewrites both the icon and the label.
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
        // Checks the four variable ids in turn; an id that matches none of them returns false.
        if (BR.label == variableId) {
            setLabel((java.lang.String) variable);
        }
        else if (BR.notificationCount == variableId) {
            setNotificationCount((java.lang.Integer) variable);
        }
        else if (BR.active == variableId) {
            setActive((java.lang.Boolean) variable);
        }
        else if (BR.icon == variableId) {
            setIcon((android.graphics.drawable.Drawable) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setLabel(@Nullable java.lang.String Label) {
        this.mLabel = Label;
        synchronized(this) {
            // Bit 0x1 matches only mask 0x11. Example: after a lone setLabel the mask is 0x1, 0x1
            // & 0x18 is 0, so the icon is skipped and only the text is set.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.label);
        super.requestRebind();
    }
    public void setNotificationCount(@Nullable java.lang.Integer NotificationCount) {
        // Stores the value only: no bit is set and no rebind is requested, so an earlier scheduled
        // pass does not display it either.
        this.mNotificationCount = NotificationCount;
    }
    public void setActive(@Nullable java.lang.Boolean Active) {
        this.mActive = Active;
    }
    public void setIcon(@Nullable android.graphics.drawable.Drawable Icon) {
        this.mIcon = Icon;
        synchronized(this) {
            // Bit 0x8 matches only mask 0x18, so a new icon does not rewrite the label text.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.icon);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read and cleared under the lock the setters use, so a value set during this pass
            // schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Copied to locals once, so both checks below use the values that were current at the
        // start of the pass.
        java.lang.String label = mLabel;
        android.graphics.drawable.Drawable icon = mIcon;

        if ((dirtyFlags & 0x18L) != 0) {
            // A null icon is passed on as is, which clears the ImageView's drawable.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.icon, icon);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label, label);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
