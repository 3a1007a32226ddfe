// Stand-in for the ad network SDK (the real ad service can't be had here).
// TTAdDislike only carries the dislike callback interface; the stand-in never calls it.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();
        void onSelected(int position, String value, boolean enforce);
        void onCancel();
    }
}
