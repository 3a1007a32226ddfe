/*
 * Callbacks for dialog lifecycle, window, back-press and focus events; each returns void, so none
 * can consume an event.
 */
package com.github.zalrefen.dialog;

import android.os.Bundle;

public interface DialogEventObserver {
    void onBackPressed();

    void onAttachedToWindow();

    void onCancel();

    void onContentChanged();

    void onCreate(Bundle savedInstanceState);

    void onDetachedFromWindow();

    void onDismiss();

    void onShow();

    void onStart();

    void onStop();

    void onWindowFocusChanged(boolean hasFocus);
}
