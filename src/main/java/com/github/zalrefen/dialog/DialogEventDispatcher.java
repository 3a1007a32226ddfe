package com.github.zalrefen.dialog;

import android.os.Bundle;

/**
 * Holds only static methods, one per DialogEventObserver callback. Each takes the observer plus
 * that callback's own arguments.
 */
public final class DialogEventDispatcher {

    public static void dispatchBackPressed(DialogEventObserver observer) {
    }

    public static void dispatchAttachedToWindow(DialogEventObserver observer) {
    }

    public static void dispatchCancel(DialogEventObserver observer) {
    }

    public static void dispatchContentChanged(DialogEventObserver observer) {
    }

    /**
     * savedInstanceState may be null, as with Dialog.onCreate on a first creation.
     */
    public static void dispatchCreate(DialogEventObserver observer, Bundle savedInstanceState) {
    }

    public static void dispatchDetachedFromWindow(DialogEventObserver observer) {
    }

    public static void dispatchDismiss(DialogEventObserver observer) {
    }

    public static void dispatchShow(DialogEventObserver observer) {
    }

    public static void dispatchStart(DialogEventObserver observer) {
    }

    public static void dispatchStop(DialogEventObserver observer) {
    }

    public static void dispatchWindowFocusChanged(DialogEventObserver observer, boolean hasFocus) {
    }
}
