/*
 * Shows how many titles a HiddenTitlesItem holds by filling a headline and a subline with plural
 * strings chosen by its count. The constructor maps the inflated tree into four slots, hands the
 * headline, icon and subline to the superclass, and then calls invalidateAll to schedule the first
 * pass. setViewModel or setVariable stores the item and marks it dirty. executeBindings then reads
 * the count once and writes both texts. Dirty bits are read and changed only under the instance
 * lock, while the view model field itself is written outside it.
 */
package com.obledex.app.achievement.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.BR;
import com.obledex.app.achievement.R;

public class HiddenTitlesItemBindingImpl extends HiddenTitlesItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The icon has no binding expression, so it is found by id and placed in slot 3, which the
        // constructor passes to the superclass as the ImageView.
        sViewsWithIds.put(com.obledex.app.ui.foundation.R.id.icon, 3);
    }
    // views
    @NonNull
    private final com.obledex.app.achievement.view.HiddenTitlesItemView hiddenTitlesItemView;

    public HiddenTitlesItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root item view at 0, the headline at 1, the subline at 2 and the icon at
        // 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private HiddenTitlesItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tag each bound view carried so that mapBindings could locate it.
        this.headline.setTag(null);
        this.hiddenTitlesItemView = (com.obledex.app.achievement.view.HiddenTitlesItemView) bindings[0];
        this.hiddenTitlesItemView.setTag(null);
        this.subline.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing leaves only the full-invalidation bit, which still
                // passes the 0x3 mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Bindings stay pending until executeBindings clears every bit at its start.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel id is accepted; any other id returns false and changes nothing, and a
        // value of the wrong type makes the cast throw.
        if (BR.viewModel == variableId) {
            setViewModel((com.obledex.app.achievement.items.HiddenTitlesItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.obledex.app.achievement.items.HiddenTitlesItem ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 means the item was replaced; requestRebind below schedules the pass that
            // consumes it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, matching the local field count of 0 passed to the
        // superclass.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits in one locked step means a change that arrives during
            // binding sets fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obledex.app.achievement.items.HiddenTitlesItem viewModel = mViewModel;
        java.lang.String stringUtilsGetQuantityStringHiddenTitlesItemHeadlineViewModelCountInt = null;
        int viewModelCount = 0;
        java.lang.String stringUtilsGetQuantityStringHiddenTitlesItemHeadlineViewModelCountInt1 = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item the count stays 0, so both plural strings are looked up for
                // quantity 0.
                if (viewModel != null) {
                    // read viewModel.count
                    viewModelCount = viewModel.getCount();
                }


                // read @plurals/hidden_titles_item_headline for viewModel.count, formatted with viewModel.count
                stringUtilsGetQuantityStringHiddenTitlesItemHeadlineViewModelCountInt = headline.getResources().getQuantityString(R.plurals.hidden_titles_item_headline, viewModelCount, Integer.valueOf(viewModelCount));
                // read @plurals/hidden_titles_item_subline for viewModel.count
                stringUtilsGetQuantityStringHiddenTitlesItemHeadlineViewModelCountInt1 = subline.getResources().getQuantityString(R.plurals.hidden_titles_item_subline, viewModelCount);
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // The headline receives the count as a format argument as well as the quantity, so a
            // count of 3 picks the plural form for 3 and inserts "3"; the subline picks its form
            // by count but receives no arguments.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headline, stringUtilsGetQuantityStringHiddenTitlesItemHeadlineViewModelCountInt);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subline, stringUtilsGetQuantityStringHiddenTitlesItemHeadlineViewModelCountInt1);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
