// Stand-in for the ad network SDK (the real ad service can't be had here).
// TTRewardVideoAd "plays" the placeholder in a Dialog for 15 s: show, then complete, reward, close;
// going back before the end skips it (close without reward).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class TTRewardVideoAd {
    private static final long VIDEO_MILLIS = 15000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    TTRewardVideoAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { this.listener = listener; }

    public void setDownloadListener(TTAppDownloadListener listener) { downloadListener = listener; }

    /**
     * Plays for VIDEO_MILLIS in a Dialog: show at once, then complete, verification and close. Going
     * back before the end skips the video: no verification, then close.
     */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        Dialog dialog = null;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog = new Dialog(activity);
            dialog.setContentView(TTAdNative.placeholder(context,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.show();
        }
        Dialog playing = dialog;
        Runnable end = () -> {
            if (playing != null) playing.dismiss();
            if (listener == null) return;
            listener.onVideoComplete();
            listener.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName(), 0, "");
            listener.onAdClose();
        };
        if (playing != null) playing.setOnCancelListener(d -> {
            main.removeCallbacks(end);
            if (listener == null) return;
            listener.onSkippedVideo();
            listener.onAdClose();
        });
        main.post(() -> { if (listener != null) listener.onAdShow(); });
        main.postDelayed(end, VIDEO_MILLIS);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean verified, int rewardAmount, String rewardName, int code, String message);
        void onSkippedVideo();
    }
}
