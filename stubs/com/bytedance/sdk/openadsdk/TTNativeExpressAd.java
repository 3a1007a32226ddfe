// Stand-in for the ad network SDK (the real ad service can't be had here).
// TTNativeExpressAd: a placeholder view that renders at once, reports show on attach and clicks,
// and can be shown in a Dialog over an activity (interstitial).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AdSlot slot;
    private final View view;
    private AdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog dialog;
    private boolean shown;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        float density = context.getResources().getDisplayMetrics().density;
        view = TTAdNative.placeholder(context,
                px(slot.getExpressViewAcceptedWidth(), density, ViewGroup.LayoutParams.MATCH_PARENT),
                px(slot.getExpressViewAcceptedHeight(), density, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(v, TTAdNative.INTERACTION_TYPE); });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            // Posted, like the real service's impression report; reported once per ad.
            @Override public void onViewAttachedToWindow(View v) { main.post(TTNativeExpressAd.this::show); }
            @Override public void onViewDetachedFromWindow(View v) {}
        });
    }

    private static int px(float dp, float density, int fallback) { return dp > 0 ? Math.round(dp * density) : fallback; }

    // One ad per load, so there is nothing to rotate.
    public void setSlideIntervalTime(int millis) {}

    public void setExpressInteractionListener(AdInteractionListener listener) { this.listener = listener; }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) { dislikeCallback = callback; }

    /** Posts onRenderSuccess with the placeholder view and the slot's accepted size (dp). */
    public void render() {
        main.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
            }
        });
    }

    /** Shows the view in a Dialog over the activity; the dialog's dismiss gives onAdDismiss. */
    public void showInteractionExpressAd(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        if (dialog != null) dialog.dismiss();
        detach();
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> { if (listener != null) listener.onAdDismiss(); });
        dialog.show();
    }

    /** Drops the listeners and pending callbacks, closes the dialog if any and detaches the view. */
    public void destroy() {
        listener = null;
        dislikeCallback = null;
        main.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        detach();
    }

    private void detach() {
        if (view.getParent() instanceof ViewGroup parent) parent.removeView(view);
    }

    private void show() {
        if (shown || !view.isAttachedToWindow()) return;
        shown = true;
        if (listener != null) listener.onAdShow(view, TTAdNative.INTERACTION_TYPE);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String message, int code);
        void onRenderSuccess(View view, float width, float height);
        void onAdDismiss();
    }
}
