/*
 * Binds one row layout to an ObserverObserved entry, showing its nickname and phone. The
 * constructor gets the three text views from slots 0 to 2 of the array that mapBindings fills
 * using sViewsWithIds, then calls invalidateAll so the first pass always runs. setEntry stores the
 * entry, sets dirty bit 0x1 and asks for a rebind. executeBindings takes and clears the dirty bits
 * under the lock, then writes both texts. tvUnbind gets no text here; it is only handed to the
 * caller.
 */
package com.ixbenex.lovers.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixbenex.lovers.R;
import com.ixbenex.lovers.data.entity.ObserverObserved;

/**
 * Binding of layout bond_item, written in the form the data-binding compiler generates (no
 * compiler runs in this build). Variable entry; the row shows entry.nickname and entry.phone.
 */
public class BondItemBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // mapBindings stores each view found with one of these ids at the given slot. The private
        // constructor reads the same slots back, so the count 3 passed to mapBindings must stay
        // one above the highest slot.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvNickname, 0);
        sViewsWithIds.put(R.id.tvPhone, 1);
        sViewsWithIds.put(R.id.tvUnbind, 2);
    }

    @NonNull
    public final TextView tvNickname;
    @NonNull
    public final TextView tvPhone;
    @NonNull
    public final TextView tvUnbind;
    @Nullable
    private ObserverObserved mEntry;

    // flag 0 (0x1L): entry
    // flag 1 (0x2L): null
    private long mDirtyFlags = 0xffffffffffffffffL;

    public BondItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private BondItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are watched, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0);
        this.tvNickname = (TextView) bindings[0];
        this.tvPhone = (TextView) bindings[1];
        this.tvUnbind = (TextView) bindings[2];
        setRootTag(root);
        // invalidateAll sets bit 0x2. The first binding pass therefore writes both texts even if
        // setEntry is never called, and with no entry it sets them to null.
        invalidateAll();
    }

    @NonNull
    public static BondItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                          boolean attachToRoot) {
        return inflateInternal(inflater, R.layout.bond_item, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns instead of ORing, so a pending 0x1 is replaced. Nothing is lost,
            // because the 0x3 mask in executeBindings treats either bit as a full rebind.
            mDirtyFlags = 0x2L;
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
     * No BR ids are generated in this build, so no variable is set by id: entry is set through
     * setEntry.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    public void setEntry(@Nullable ObserverObserved entry) {
        this.mEntry = entry;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Nullable
    public ObserverObserved getEntry() {
        return mEntry;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Taking the flags and clearing them in one locked step means a setEntry that arrives
            // during binding sets its bit again and schedules another pass.
            mDirtyFlags = 0;
        }
        ObserverObserved entry = mEntry;
        String entryNickname = null;
        String entryPhone = null;

        // Example: after setEntry only, 0x1 & 0x3 = 1 and the texts are rebound; after
        // invalidateAll, 0x2 & 0x3 = 2. The texts are skipped only when no bit is set.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null entry leaves both strings null, so both text views are cleared.
            if (entry != null) {
                entryNickname = entry.getNickname();
                entryPhone = entry.getPhone();
            }
            this.tvNickname.setText(entryNickname);
            this.tvPhone.setText(entryPhone);
        }
    }
}
