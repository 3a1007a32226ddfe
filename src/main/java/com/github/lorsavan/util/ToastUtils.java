/*
 * Shows a short toast through the application context, so AppHolder.init must have run first.
 */
package com.github.lorsavan.util;

import android.widget.Toast;

import com.github.lorsavan.base.AppHolder;

public final class ToastUtils {
    public static void showShort(CharSequence text) {
        Toast.makeText(AppHolder.getInstance().getApplication(), text, Toast.LENGTH_SHORT).show();
    }
}
