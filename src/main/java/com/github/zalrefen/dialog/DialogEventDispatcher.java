/*
 * Static helpers that each deliver one dialog event to the given DialogEventObserver by calling
 * its matching method directly, passing the Bundle or focus flag through unchanged. They hold no
 * state and add no checks, so a null observer throws NullPointerException.
 */
package com.github.zalrefen.dialog;

import android.os.Bundle;

public final class DialogEventDispatcher {

    public static void dispatchBackPressed(DialogEventObserver observer) {
        observer.onBackPressed();
    }

    public static void dispatchAttachedToWindow(DialogEventObserver observer) {
        observer.onAttachedToWindow();
    }

    public static void dispatchCancel(DialogEventObserver observer) {
        observer.onCancel();
    }

    public static void dispatchContentChanged(DialogEventObserver observer) {
        observer.onContentChanged();
    }

    /**
     * savedInstanceState is handed on as given, null included.
     */
    public static void dispatchCreate(DialogEventObserver observer, Bundle savedInstanceState) {
        observer.onCreate(savedInstanceState);
    }

    public static void dispatchDetachedFromWindow(DialogEventObserver observer) {
        observer.onDetachedFromWindow();
    }

    public static void dispatchDismiss(DialogEventObserver observer) {
        observer.onDismiss();
    }

    public static void dispatchShow(DialogEventObserver observer) {
        observer.onShow();
    }

    public static void dispatchStart(DialogEventObserver observer) {
        observer.onStart();
    }

    public static void dispatchStop(DialogEventObserver observer) {
        observer.onStop();
    }

    /**
     * hasFocus is passed through, so the observer learns of both gaining and losing focus.
     */
    public static void dispatchWindowFocusChanged(DialogEventObserver observer, boolean hasFocus) {
        observer.onWindowFocusChanged(hasFocus);
    }
}
