/*
 * Binds the news screen layout to a NewsViewModel: the view model's state LiveData drives the
 * toolbar title, progress indicator, navigation icon and the CTA button text, and taps on the CTA
 * and on the toolbar navigation go back to the view model. Setters and LiveData change callbacks
 * only set bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those
 * bits under the instance lock and applies only the blocks whose masks match. Bit 0x1 means the
 * state value changed, 0x2 means a new view model was set, and 0x4 means a full invalidation.
 */
package com.obledex.app.feature.news.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obledex.app.feature.news.BR;
import com.obledex.app.feature.news.R;

public class NewsBindingImpl extends NewsBinding implements com.obledex.app.feature.news.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 3 to 5 of the bindings array are found by these view ids; the root, toolbar and
        // CTA button fill slots 0 to 2 and have their tags cleared in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.faq_button, 3);
        sViewsWithIds.put(R.id.swipe_refresh_layout, 4);
        sViewsWithIds.put(R.id.recycler_view, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Holds one reusable Function0Impl, so each rebind that sees a view model repoints it instead
     * of allocating a new callback object.
     */
    @Nullable
    private com.obledex.app.feature.news.databinding.NewsBindingImpl.Function0Impl mViewModelOnNavigationClickedKotlinJvmFunctionsFunction0;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public NewsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 6 slots, one for each index used in the cast list of the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private NewsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; field 0 is the state LiveData, registered
        // in executeBindings and handled in onFieldChange.
        super(bindingComponent, root, 1
            , (com.obledex.app.core.android.widget.DefaultButton) bindings[2]
            , (android.widget.ImageButton) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
            , (com.obledex.app.core.android.widget.DefaultToolbar) bindings[1]
            );
        this.ctaButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.obledex.app.feature.news.generated.callback.OnClickListener(this, 1);
        // Schedules the first full pass, so the CTA listener is installed and the toolbar gets
        // defaults even before any view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing them; bit 0x4 alone is enough because every
                // block in executeBindings tests a mask that contains it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while a recorded change has not yet been applied by executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false and leaves the binding
        // untouched.
        if (BR.viewModel == variableId) {
            setViewModel((com.obledex.app.feature.news.screen.ui.NewsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * No view is updated here: marking bit 0x2 defers the work to executeBindings, which rereads
     * the state LiveData and repoints the navigation callback at the new model.
     */
    public void setViewModel(@Nullable com.obledex.app.feature.news.screen.ui.NewsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only observed field, so every other id falls through to false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelState((androidx.lifecycle.LiveData<com.obledex.app.feature.news.screen.bloc.NewsState>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelState(androidx.lifecycle.LiveData<com.obledex.app.feature.news.screen.bloc.NewsState> ViewModelState, int fieldId) {
        // Only a whole-object change notification marks the state dirty; other field ids return
        // false and request no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock, so a change that arrives while views are
        // being updated sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelArticleNull = false;
        androidx.lifecycle.LiveData<com.obledex.app.feature.news.screen.bloc.NewsState> viewModelState = null;
        com.obledex.app.feature.news.screen.ui.NewsViewModel viewModel = mViewModel;
        android.graphics.drawable.Drawable androidxAppcompatContentResResourcesGetDrawableToolbarContextViewModelArticleNullIconArrowBackIconClose = null;
        com.obledex.app.feature.news.screen.bloc.NewsState viewModelStateGetValue = null;
        java.lang.CharSequence viewModelStateGetValueCtaHeadline = null;
        com.obledex.app.feature.news.databinding.NewsBindingImpl.Function0Impl viewModelOnNavigationClickedKotlinJvmFunctionsFunction0 = null;
        java.lang.CharSequence viewModelStateGetValueTitle = null;
        boolean viewModelStateGetValueIsLoading = false;
        com.obledex.app.core.components.list.model.ItemList viewModelStateGetValueArticle = null;

        // Any of the three bits forces the state-derived values to be recomputed; with a null view
        // model or a null state value they keep their defaults: null texts, no progress and an
        // absent article.
        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.state
                    viewModelState = viewModel.getState();
                }
            // Re-registering local field 0 on every pass ties the observer to the current view
            // model's LiveData, so switching view models moves the observation with it.
            updateLiveDataRegistration(0, viewModelState);


            if (viewModelState != null) {
                // read viewModel.state.getValue()
                viewModelStateGetValue = viewModelState.getValue();
            }


                if (viewModelStateGetValue != null) {
                    // read viewModel.state.getValue().article
                    viewModelStateGetValueArticle = viewModelStateGetValue.getArticle();
                    // read viewModel.state.getValue().title
                    viewModelStateGetValueTitle = viewModelStateGetValue.getTitle();
                    // read viewModel.state.getValue().isLoading
                    viewModelStateGetValueIsLoading = viewModelStateGetValue.isLoading();
                    // read viewModel.state.getValue().ctaHeadline
                    viewModelStateGetValueCtaHeadline = viewModelStateGetValue.getCtaHeadline();
                }


                viewModelArticleNull = (viewModelStateGetValueArticle) == (null);
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelArticleNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read viewModel.state.getValue().article == null
                viewModelArticleNull = (viewModelStateGetValueArticle == null);
            // Example: a state whose article is null shows the back arrow, and any non-null
            // article shows the close icon; a missing view model or state also counts as a null
            // article.
            androidxAppcompatContentResResourcesGetDrawableToolbarContextViewModelArticleNullIconArrowBackIconClose = androidx.appcompat.content.res.AppCompatResources.getDrawable(toolbar.getContext(), viewModelArticleNull ? R.drawable.icon_arrow_back : R.drawable.icon_close);
        }
        // Bits 0x2 or 0x4 mean the view model may differ, so the navigation callback is rebuilt; a
        // pure state change with flags 0x1 skips this.
        if ((dirtyFlags & 0x6L) != 0) {


            if (viewModel != null) {
                // read viewModel::onNavigationClicked
                viewModelOnNavigationClickedKotlinJvmFunctionsFunction0 = (((mViewModelOnNavigationClickedKotlinJvmFunctionsFunction0 == null) ? (mViewModelOnNavigationClickedKotlinJvmFunctionsFunction0 = new com.obledex.app.feature.news.databinding.NewsBindingImpl.Function0Impl()) : mViewModelOnNavigationClickedKotlinJvmFunctionsFunction0).setValue(viewModel));
            }
        }
        // The CTA listener never changes, so it is installed only on a full invalidation.
        if ((dirtyFlags & 0x4L) != 0) {

            this.ctaButton.setOnClickListener(mCallback1);
        }
        // Example: after a LiveData emission alone the flags are 0x1, so this block runs while the
        // 0x6 and 0x4 blocks are skipped and the listeners are left as they are.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ctaButton, viewModelStateGetValueCtaHeadline);
            this.toolbar.setNavigationIcon(androidxAppcompatContentResResourcesGetDrawableToolbarContextViewModelArticleNullIconArrowBackIconClose);
            this.toolbar.setShowProgress(viewModelStateGetValueIsLoading);
            this.toolbar.setTitle(viewModelStateGetValueTitle);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // With no view model the local stays null, which clears the toolbar's navigation
            // callback.
            this.toolbar.setOnNavigationClicked(viewModelOnNavigationClickedKotlinJvmFunctionsFunction0);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.obledex.app.feature.news.screen.ui.NewsViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // Clicks that arrive before a view model is set are dropped; sourceId is not consulted,
        // because this binding creates a single callback.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onCtaClicked();
        }
    }
    // Listener Stub Implementations
    public static class Function0Impl implements kotlin.jvm.functions.Function0<kotlin.Unit> {
        /**
         * The view model the toolbar callback forwards to; it is replaced on each rebind that sees
         * a view model.
         */
        private com.obledex.app.feature.news.screen.ui.NewsViewModel value;
        public Function0Impl setValue(com.obledex.app.feature.news.screen.ui.NewsViewModel value) {
            this.value = value;
            // Returning null for a null model lets executeBindings hand the toolbar null instead
            // of a callback whose invoke would dereference null.
            return ((value) == (null)) ? null : this;
        }
        @Override
        public kotlin.Unit invoke() {
            // Forwards a navigation tap to whichever view model setValue stored last.
            this.value.onNavigationClicked();
            return null;
        }
    }
}
