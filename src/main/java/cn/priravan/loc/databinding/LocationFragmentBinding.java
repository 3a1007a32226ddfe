/*
 * Keeps one dirty-flag word. setModel, LiveData changes reported through onFieldChange and
 * invalidateAll each set bits and ask for a rebind. executeBindings later takes and clears the
 * word under the lock, then refreshes only the views whose masks it hits. A model change
 * re-registers both LiveData fields, and the click listeners are replaced only when the model
 * changes or everything is invalidated.
 */
package cn.priravan.loc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.amap.api.maps.MapView;
import com.ixbenex.lovers.R;

import cn.priravan.loc.ui.location.LocationViewModel;

/**
 * Binding of layout location_fragment, written in the form the data-binding compiler generates:
 * the locate, refresh and tracking controls call the model's handlers, the toggle shows
 * model.locationEnabled and the unread badge shows while model.hasUnreadMessage is true.
 */
public class LocationFragmentBinding extends ViewDataBinding {
    @NonNull
    public final MapView mapView;
    @NonNull
    public final ImageView userIcon;
    @NonNull
    public final View unreadBadge;
    @NonNull
    public final Button btnLocate;
    @NonNull
    public final Button btnRefresh;
    @NonNull
    public final ToggleButton toggleTracking;
    @Nullable
    private LocationViewModel mModel;
    // 0x1 model.locationEnabled, 0x2 model.hasUnreadMessage, 0x4 model, 0x8 all
    private long mDirtyFlags = -1;

    public LocationFragmentBinding(@Nullable Object bindingComponent, @NonNull View root) {
        // The 2 is the count of observed fields: local id 0 is locationEnabled and 1 is
        // hasUnreadMessage, the ids that executeBindings registers and onFieldChange receives.
        super(bindingComponent, root, 2);
        mapView = root.findViewById(R.id.mapView);
        userIcon = root.findViewById(R.id.userIcon);
        unreadBadge = root.findViewById(R.id.unreadBadge);
        btnLocate = root.findViewById(R.id.btnLocate);
        btnRefresh = root.findViewById(R.id.btnRefresh);
        toggleTracking = root.findViewById(R.id.toggleTracking);
        setRootTag(root);
        // Sets the all bit, which lies in every mask of executeBindings, so the first pass binds
        // every view.
        invalidateAll();
    }

    @NonNull
    public static LocationFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.location_fragment, root, attachToRoot);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No BR ids in this build: the model is set through setModel.
        return false;
    }

    public void setModel(@Nullable LocationViewModel model) {
        mModel = model;
        synchronized (this) {
            // Bit 0x4 hits all three masks, so a new or null model re-registers both LiveData
            // fields and replaces the click listeners; a null model clears them.
            mDirtyFlags |= 0x4L;
        }
        super.requestRebind();
    }

    @Nullable
    public LocationViewModel getModel() {
        return mModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // fieldId 0 (BR._all): a LiveData changed its value
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Any local id other than 0 counts as hasUnreadMessage. Returning true makes the base
            // class schedule a rebind.
            mDirtyFlags |= localFieldId == 0 ? 0x1L : 0x2L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the flags in one locked step means a change arriving during this
        // pass sets fresh bits and gets a pass of its own.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LocationViewModel model = mModel;
        boolean locationEnabled = false;
        int badgeVisibility = View.GONE;

        // Mask 0xd is 0x1, 0x4 and 0x8. Example: hasUnreadMessage turning true sets only 0x2, so
        // this block and the listener block are skipped and only the badge block (0xe) runs,
        // making the badge VISIBLE.
        if ((dirtyFlags & 0xdL) != 0) {
            MutableLiveData<Boolean> modelLocationEnabled = model != null ? model.getLocationEnabled() : null;
            // Moves observer 0 to the current model's LiveData and drops the old one, or observes
            // nothing when the model is null.
            updateLiveDataRegistration(0, modelLocationEnabled);
            // A null model, LiveData or value unboxes to false, so the toggle shows unchecked.
            locationEnabled = safeUnbox(modelLocationEnabled != null ? modelLocationEnabled.getValue() : null);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            MutableLiveData<Boolean> modelHasUnreadMessage = model != null ? model.getHasUnreadMessage() : null;
            updateLiveDataRegistration(1, modelHasUnreadMessage);
            badgeVisibility = safeUnbox(modelHasUnreadMessage != null ? modelHasUnreadMessage.getValue() : null) ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 0xcL) != 0) {
            btnLocate.setOnClickListener(model != null ? model::onLocateClick : null);
            btnRefresh.setOnClickListener(model != null ? model::onRefreshClick : null);
            toggleTracking.setOnClickListener(model != null ? model::toggleLocationEnabled : null);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            toggleTracking.setChecked(locationEnabled);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            unreadBadge.setVisibility(badgeVisibility);
        }
    }
}
