// Stand-in for the ad network SDK (the real ad service can't be had here).
// TTSplashAd: a placeholder view that reports show once it is on a window, clicks, and time-over after 3 s.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class TTSplashAd {
    private static final long DISPLAY_MILLIS = 3000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final View view;
    private AdInteractionListener listener;
    private boolean shown;
    private final Runnable timeOver = () -> { if (listener != null) listener.onAdTimeOver(); };

    TTSplashAd(Context context) {
        view = TTAdNative.placeholder(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(v, getInteractionType()); });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            // Posted, so a listener set right after addView still hears the show.
            @Override public void onViewAttachedToWindow(View v) { main.post(TTSplashAd.this::show); }
            // A splash taken off the window before its time is up never times over.
            @Override public void onViewDetachedFromWindow(View v) { main.removeCallbacks(timeOver); }
        });
    }

    public View getSplashView() { return view; }

    public int getInteractionType() { return TTAdNative.INTERACTION_TYPE; }

    public void setSplashInteractionListener(AdInteractionListener listener) { this.listener = listener; }

    private void show() {
        if (shown || !view.isAttachedToWindow()) return;
        shown = true;
        if (listener != null) listener.onAdShow(view, getInteractionType());
        main.postDelayed(timeOver, DISPLAY_MILLIS);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }
}
