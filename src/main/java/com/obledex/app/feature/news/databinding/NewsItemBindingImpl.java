/*
 * Binds a NewsItem to the root NewsItemView of the news_item layout: the item is handed whole to
 * that view, and a tap on the root calls the item's own onClicked function with the item. No
 * observable fields are tracked, so rebinding happens only through setViewModel (bit 0x1) or
 * invalidateAll (bit 0x2). executeBindings applies just the parts those bits select.
 */
package com.obledex.app.feature.news.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obledex.app.feature.news.BR;
import com.obledex.app.feature.news.R;

public class NewsItemBindingImpl extends NewsItemBinding implements com.obledex.app.feature.news.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 11 are looked up by view id; the root at slot 0 is the only view whose tag
        // the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.image_1, 1);
        sViewsWithIds.put(R.id.headline_1, 2);
        sViewsWithIds.put(R.id.subline_1, 3);
        sViewsWithIds.put(R.id.image_2, 4);
        sViewsWithIds.put(R.id.headline_2, 5);
        sViewsWithIds.put(R.id.subline_2, 6);
        sViewsWithIds.put(R.id.tags_barrier, 7);
        sViewsWithIds.put(R.id.tags, 8);
        sViewsWithIds.put(R.id.creation_date, 9);
        sViewsWithIds.put(R.id.avatar, 10);
        sViewsWithIds.put(R.id.new_badge, 11);
    }
    // views
    @NonNull
    private final com.obledex.app.feature.news.screen.ui.NewsItemView mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public NewsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: the root plus the eleven ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private NewsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, which is why onFieldChange always returns false; the child
        // views passed here receive no values from this binding directly.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (com.obledex.app.feature.news.screen.ui.NewsItemTagsView) bindings[8]
            , (androidx.constraintlayout.widget.Barrier) bindings[7]
            );
        this.mboundView0 = (com.obledex.app.feature.news.screen.ui.NewsItemView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.obledex.app.feature.news.generated.callback.OnClickListener(this, 1);
        // The first pass installs the click listener and passes the current item, null at this
        // point, to the root view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 selects the listener block and, through the 0x3 mask, the item block as
                // well.
                mDirtyFlags = 0x2L;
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
        if (BR.viewModel == variableId) {
            setViewModel((com.obledex.app.feature.news.domain.models.NewsItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Setting an item marks only bit 0x1, so the rebind updates the root view's item without
     * reinstalling the click listener.
     */
    public void setViewModel(@Nullable com.obledex.app.feature.news.domain.models.NewsItem ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change can request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and clearing under the lock lets a setViewModel that races with this
            // pass set a new bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obledex.app.feature.news.domain.models.NewsItem viewModel = mViewModel;

        if ((dirtyFlags & 0x2L) != 0) {

            // The listener reads mViewModel at click time, so installing it once keeps it correct
            // after the item changes.
            this.mboundView0.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Example: a setViewModel after the first pass leaves the flags at 0x1, which matches
            // 0x3 but not 0x2, so only this call runs; a null item is passed through as well.
            this.mboundView0.setViewModel(viewModel);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.obledex.app.feature.news.domain.models.NewsItem viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // The tap is ignored when there is no item or when the item carries no onClicked function.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            // read viewModel.onClicked
            kotlin.jvm.functions.Function1<com.obledex.app.feature.news.domain.models.NewsItem, kotlin.Unit> viewModelOnClicked = viewModel.getOnClicked();
            // viewModel.onClicked != null
            boolean viewModelOnClickedJavaLangObjectNull = false;



            viewModelOnClickedJavaLangObjectNull = (viewModelOnClicked) != (null);
            if (viewModelOnClickedJavaLangObjectNull) {


                // The item passes itself as the argument, so one handler can serve every row and
                // still tell them apart.
                viewModelOnClicked.invoke(viewModel);
            }
        }
    }
}
