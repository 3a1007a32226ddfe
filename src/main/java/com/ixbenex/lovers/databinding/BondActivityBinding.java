package com.ixbenex.lovers.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.ixbenex.lovers.R;
import com.ixbenex.lovers.data.entity.ObserverObserved;
import com.ixbenex.lovers.ui.friends.BondActivity;
import com.ixbenex.lovers.ui.friends.BondViewModel;

import java.util.List;

/**
 * Binding of layout bond_activity, written in the form the data-binding compiler generates (no
 * compiler runs in this build). Variable viewModel; the list's observedBond is bound to
 * viewModel.observedList, so BondActivity.updateAdapter runs whenever that list changes.
 */
public class BondActivityBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnBack, 0);
        sViewsWithIds.put(R.id.lv, 1);
    }

    @NonNull
    public final Button btnBack;
    @NonNull
    public final ListView lv;
    @Nullable
    private BondViewModel mViewModel;

    // flag 0 (0x1L): viewModel.observedList
    // flag 1 (0x2L): viewModel
    // flag 2 (0x4L): null
    private long mDirtyFlags = 0xffffffffffffffffL;

    public BondActivityBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private BondActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        this.btnBack = (Button) bindings[0];
        this.lv = (ListView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * No BR ids are generated in this build, so no variable is set by id: viewModel is set through
     * setViewModel.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    public void setViewModel(@Nullable BondViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is viewModel.observedList; fieldId 0 (BR._all) is what a LiveData change sends.
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BondViewModel viewModel = mViewModel;
        MutableLiveData<List<ObserverObserved>> viewModelObservedList = null;
        List<ObserverObserved> viewModelObservedListGetValue = null;

        if ((dirtyFlags & 0x7L) != 0) {
            if (viewModel != null) {
                viewModelObservedList = viewModel.getObservedList();
            }
            updateLiveDataRegistration(0, viewModelObservedList);
            if (viewModelObservedList != null) {
                viewModelObservedListGetValue = viewModelObservedList.getValue();
            }
            BondActivity.updateAdapter(this.lv, viewModelObservedListGetValue);
        }
    }
}
