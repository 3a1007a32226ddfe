// Stand-in for the ad network SDK (the real ad service can't be had here).
// TTRewardVideoAd "plays" by showing the placeholder in a Dialog and posting show, complete, reward, close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class TTRewardVideoAd {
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

    /** Each step is posted after the previous one ran, so work the callbacks post runs in between. */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        Dialog dialog = null;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(TTAdNative.placeholder(context,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.show();
        }
        Dialog playing = dialog;
        play(0,
                () -> { if (listener != null) listener.onAdShow(); },
                () -> { if (listener != null) listener.onVideoComplete(); },
                () -> {
                    if (listener != null) listener.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName(), 0, "");
                },
                () -> {
                    if (playing != null) playing.dismiss();
                    if (listener != null) listener.onAdClose();
                });
    }

    private void play(int step, Runnable... steps) {
        if (step < steps.length) main.post(() -> {
            steps[step].run();
            play(step + 1, steps);
        });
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
