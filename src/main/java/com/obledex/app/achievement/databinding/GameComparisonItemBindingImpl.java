/*
 * Pushes a GameComparisonItem's values into the comparison row: label texts, check-mark and label
 * visibilities, the button's spinning state, the game name and the root GameComparisonItemView.
 * Nothing on the model is observed, so only setViewModel (bit 0x1) and invalidateAll (bit 0x2)
 * mark mDirtyFlags. executeBindings takes and clears those bits under the lock and rewrites every
 * bound view. Clicks on the challenge button reach _internalCallbackOnClick through mCallback7,
 * which calls the model's onButtonClicked function with the model.
 */
package com.obledex.app.achievement.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.BR;
import com.obledex.app.achievement.R;

public class GameComparisonItemBindingImpl extends GameComparisonItemBinding implements com.obledex.app.achievement.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The game icon has an id but no binding tag, so it is located by R.id.game_icon and
        // stored at array index 8. executeBindings never writes to it.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.game_icon, 8);
    }
    // views
    @NonNull
    private final com.obledex.app.achievement.viewmodel.GameComparisonItemView mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback7;

    /**
     * Collects nine views, at indices 0 to 8, from the row layout.
     */
    public GameComparisonItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private GameComparisonItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no LiveData or observable field is registered, which is
        // why onFieldChange always returns false. Index 7 is the button, 3 the game name, 1 and 2
        // the opponent views, 4 the subline, and 5 and 6 the user views.
        super(bindingComponent, root, 0
            , (com.obledex.app.core.android.widget.DefaultButton) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        this.challengeButton.setTag(null);
        this.gameName.setTag(null);
        // Index 0 is the root view, kept privately as a GameComparisonItemView so that
        // executeBindings can hand it the model too.
        this.mboundView0 = (com.obledex.app.achievement.viewmodel.GameComparisonItemView) bindings[0];
        this.mboundView0.setTag(null);
        this.opponentCheckMark.setTag(null);
        this.opponentProgress.setTag(null);
        this.subline.setTag(null);
        this.userCheckMark.setTag(null);
        this.userProgress.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.obledex.app.achievement.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones initial mDirtyFlags with bit 0x2, so the first pass attaches the
        // click listener and binds everything.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Only BR.viewModel is accepted; any other id returns false, and a value that is not a
        // GameComparisonItem throws ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((com.obledex.app.achievement.viewmodel.GameComparisonItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.obledex.app.achievement.viewmodel.GameComparisonItem ViewModel) {
        // Bit 0x1 reruns every text and visibility binding on the next pass but leaves the click
        // listener as it was attached.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because this row registers no observable fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes a snapshot of the dirty bits and clears them under the lock, so a setViewModel
        // during this pass sets a fresh bit and leads to another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelOpponentCompleted = false;
        int viewModelOpponentCheckMarkVisibility = 0;
        boolean viewModelIsButtonSpinning = false;
        com.obledex.app.core.business.gamepackage.GamePackage viewModelGamePackage = null;
        int viewModelOpponentProgressLabelViewVisible = 0;
        boolean viewModelUserCompleted = false;
        int viewModelUserProgressLabelViewVisible = 0;
        int viewModelSublineViewVisible = 0;
        int viewModelButtonLabelViewVisible = 0;
        com.obledex.app.achievement.viewmodel.GameComparisonItem viewModel = mViewModel;
        java.lang.String viewModelUserProgressLabel = null;
        java.lang.String viewModelSubline = null;
        java.lang.CharSequence viewModelButtonLabel = null;
        java.lang.String viewModelOpponentProgressLabel = null;
        int viewModelUserCheckMarkVisibility = 0;
        java.lang.CharSequence viewModelGamePackageName = null;
        boolean viewModelSublineNotNull = false;
        boolean viewModelOpponentProgressLabelNotNull = false;
        boolean viewModelUserProgressLabelNotNull = false;
        boolean viewModelButtonLabelNotNull = false;

        // Both bits lead to the same full read of the model. With a null model, for example right
        // after construction, every value keeps its default: texts are null, the labels, check
        // marks and button are GONE, and the spinner is off.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.buttonSpinning
                    viewModelIsButtonSpinning = viewModel.isButtonSpinning();
                    // read viewModel.subline
                    viewModelSubline = viewModel.getSubline();
                    // read viewModel.userCompleted
                    viewModelUserCompleted = viewModel.getUserCompleted();
                    // read viewModel.opponentCompleted
                    viewModelOpponentCompleted = viewModel.getOpponentCompleted();
                    // read viewModel.gamePackage
                    viewModelGamePackage = viewModel.getGamePackage();
                    // read viewModel.opponentProgressLabel
                    viewModelOpponentProgressLabel = viewModel.getOpponentProgressLabel();
                    // read viewModel.userProgressLabel
                    viewModelUserProgressLabel = viewModel.getUserProgressLabel();
                    // read viewModel.buttonLabel
                    viewModelButtonLabel = viewModel.getButtonLabel();
                }
            // Records in the local copy which branch each visibility choice takes; these bits,
            // from 0x4 to 0x2000, never reach mDirtyFlags.
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelUserCompleted) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelOpponentCompleted) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }


                // read viewModel.subline != null
                viewModelSublineNotNull = (viewModelSubline) != (null);


                // read viewModel.userCompleted ? View.VISIBLE : View.GONE
                viewModelUserCheckMarkVisibility = ((viewModelUserCompleted) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                // read viewModel.opponentCompleted ? View.VISIBLE : View.GONE
                viewModelOpponentCheckMarkVisibility = ((viewModelOpponentCompleted) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                // read viewModel.opponentProgressLabel != null
                viewModelOpponentProgressLabelNotNull = (viewModelOpponentProgressLabel) != (null);


                // read viewModel.userProgressLabel != null
                viewModelUserProgressLabelNotNull = (viewModelUserProgressLabel) != (null);


                // read viewModel.buttonLabel != null
                viewModelButtonLabelNotNull = (viewModelButtonLabel) != (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelSublineNotNull) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelOpponentProgressLabelNotNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelUserProgressLabelNotNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelButtonLabelNotNull) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }




                // A missing package leaves the game name null, which clears the text.
                if (viewModelGamePackage != null) {
                    // read viewModel.gamePackage.name
                    viewModelGamePackageName = viewModelGamePackage.getName();
                }


                // read viewModel.subline != null ? View.VISIBLE : View.GONE
                viewModelSublineViewVisible = ((viewModelSublineNotNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                // read viewModel.opponentProgressLabel != null ? View.VISIBLE : View.GONE
                viewModelOpponentProgressLabelViewVisible = ((viewModelOpponentProgressLabelNotNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                // read viewModel.userProgressLabel != null ? View.VISIBLE : View.GONE
                viewModelUserProgressLabelViewVisible = ((viewModelUserProgressLabelNotNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                // read viewModel.buttonLabel == null ? View.GONE : View.VISIBLE
                viewModelButtonLabelViewVisible = ((viewModelButtonLabelNotNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The listener is attached only on full invalidation. Later model swaps need no reattach,
        // because the callback reads mViewModel on each click.
        if ((dirtyFlags & 0x2L) != 0) {
            this.challengeButton.setOnClickListener(mCallback7);
        }
        // Each null label hides its view with GONE, which frees its space, instead of showing
        // empty text. The check marks follow the completed flags in the same way.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.challengeButton, viewModelButtonLabel);
            this.challengeButton.setVisibility(viewModelButtonLabelViewVisible);
            this.challengeButton.setSpinning(viewModelIsButtonSpinning);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.gameName, viewModelGamePackageName);
            // The root view receives the same model, possibly null, on every pass.
            this.mboundView0.setViewModel(viewModel);
            this.opponentCheckMark.setVisibility(viewModelOpponentCheckMarkVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.opponentProgress, viewModelOpponentProgressLabel);
            this.opponentProgress.setVisibility(viewModelOpponentProgressLabelViewVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subline, viewModelSubline);
            this.subline.setVisibility(viewModelSublineViewVisible);
            this.userCheckMark.setVisibility(viewModelUserCheckMarkVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userProgress, viewModelUserProgressLabel);
            this.userProgress.setVisibility(viewModelUserProgressLabelViewVisible);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.obledex.app.achievement.viewmodel.GameComparisonItem viewModel = mViewModel;
        // viewModel.onButtonClicked != null
        boolean viewModelOnButtonClickedJavaLangObjectNull = false;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.onButtonClicked
        kotlin.jvm.functions.Function1<com.obledex.app.achievement.viewmodel.GameComparisonItem, kotlin.Unit> viewModelOnButtonClicked = null;



        // Both the model and its onButtonClicked function are checked, so a click with either one
        // missing does nothing. The model is read once into a local so the check and the call use
        // the same instance.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModelOnButtonClicked = viewModel.getOnButtonClicked();

            viewModelOnButtonClickedJavaLangObjectNull = (viewModelOnButtonClicked) != (null);
            if (viewModelOnButtonClickedJavaLangObjectNull) {



                // The function receives the model of the row whose button was clicked.
                viewModelOnButtonClicked.invoke(viewModel);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
