/*
 * Builds a ready-made alert on BaseDialog from the dialog_default_alert layout: an optional title
 * with divider, a message and optional sub-message, a frame for custom content, and up to two
 * buttons. The two has-button flags decide which buttons and dividers are visible and which corner
 * flags each button background gets. Background colors and the corner radius are stored so
 * setCornerRadius can rebuild every background. A button click first dismisses, unless that is
 * turned off, then calls the matching listener. With auto-dismiss on, onShow schedules dismiss on
 * the content view after a delay and onDismiss withdraws it.
 */
package com.github.zalrefen.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.github.zalrefen.R;
import com.github.zalrefen.WidgetUtils;

public class DefaultAlertDialog extends BaseDialog<DefaultAlertDialog> {
    /**
     * Read only in onShow, so a change affects the next show, not the current one.
     */
    private boolean autoDismiss;
    /**
     * Milliseconds for postDelayed; like autoDismiss it is read at show time.
     */
    private int autoDismissDelay = 1500;
    /**
     * Stored so setCornerRadius can redraw the backgrounds with the new radius.
     */
    private int backgroundColor = 0xffffffff;
    private int cornerRadius;
    private int titleBackgroundColor = 0xddf8f8f8;
    /**
     * When true, either button dismisses the dialog before its listener runs.
     */
    private boolean dismissOnClick = true;
    /**
     * One bound instance, so removeCallbacks in onShow and onDismiss finds the exact runnable
     * posted earlier; a fresh lambda each time would never match.
     */
    private Runnable dismissRunnable = this::dismiss;

    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    //region Views
    private TextView titleView;
    private View titleDivider;
    private FrameLayout contentLayout;
    private LinearLayout textLayout;
    private TextView messageView;
    private TextView subMessageView;
    private View horizontalDivider;
    private TextView negativeButton;
    private View verticalDivider;
    private TextView positiveButton;
    //endregion

    private boolean hasNegativeButton, hasPositiveButton;

    public DefaultAlertDialog(@NonNull Activity activity) {
        super(activity, R.layout.dialog_default_alert);
        // Views must be bound before anything below touches them.
        bindViews();
        // A single listener serves both buttons and tells them apart by identity; a button whose
        // listener is null still dismisses when dismissOnClick is on.
        View.OnClickListener listener = view -> {
            if (dismissOnClick) {
                // Dismiss is requested before the listener runs; it does nothing if the owner
                // activity is gone.
                dismiss();
            }
            if (negativeButton == view && negativeListener != null) {
                negativeListener.onClick(view);
            } else if (positiveButton == view && positiveListener != null) {
                positiveListener.onClick(view);
            }
        };
        negativeButton.setOnClickListener(listener);
        positiveButton.setOnClickListener(listener);

        // The radius must be set before the two background calls below, which read it.
        cornerRadius = WidgetUtils.f(activity, 8.0F);

        setBackgroundColor(backgroundColor);
        setTitleBackgroundColor(titleBackgroundColor);
        // With neither button set yet, this hides both buttons and both dividers.
        updateButtonVisibility();
        // Width is 80% of the smaller of the two values, e.g. 1080 and 2340 give 864; -2 is
        // WRAP_CONTENT, so the height follows the content.
        setSize((int) (Math.min(WidgetUtils.i(activity), WidgetUtils.h(activity)) * 0.8), -2);
    }

    /**
     * Rebuilt whenever button presence or the radius changes.
     */
    private void updateButtonBackgrounds() {
        // With both buttons they share colors and radius and differ only in the last two flags; a
        // lone button gets both of those flags set.
        if (hasNegativeButton && hasPositiveButton) {
            negativeButton.setBackground(WidgetUtils.d(
                    Color.TRANSPARENT, 0x11000000, cornerRadius,
                    false, false, true, false
            ));
            positiveButton.setBackground(WidgetUtils.d(
                    Color.TRANSPARENT, 0x11000000, cornerRadius,
                    false, false, false, true
            ));
        } else {
            // With neither button set this picks positiveButton, which is hidden at that point.
            TextView button = hasNegativeButton ? negativeButton : positiveButton;
            button.setBackground(WidgetUtils.d(
                    Color.TRANSPARENT, 0x11000000, cornerRadius,
                    false, false, true, true
            ));
        }
    }

    /**
     * Example: with only a positive button, it and the horizontal divider show, the negative
     * button and the vertical divider are GONE, and the positive button gets the single-button
     * background.
     */
    private void updateButtonVisibility() {
        positiveButton.setVisibility(hasPositiveButton ? View.VISIBLE : View.GONE);
        negativeButton.setVisibility(hasNegativeButton ? View.VISIBLE : View.GONE);
        horizontalDivider.setVisibility(hasNegativeButton || hasPositiveButton
                ? View.VISIBLE : View.GONE
        );
        verticalDivider.setVisibility(hasNegativeButton && hasPositiveButton
                ? View.VISIBLE : View.GONE
        );
        updateButtonBackgrounds();
    }

    //region View Finder
    private void bindViews() {
        // Each id must exist in the inflated layout; a missing one leaves its field null and the
        // first use throws.
        titleView = contentView.findViewById(R.id.tvTitle);
        titleDivider = contentView.findViewById(R.id.titleDivider);
        contentLayout = contentView.findViewById(R.id.layoutContent);
        textLayout = contentView.findViewById(R.id.layoutText);
        messageView = contentView.findViewById(R.id.tvMsg);
        subMessageView = contentView.findViewById(R.id.tvSubMsg);
        horizontalDivider = contentView.findViewById(R.id.horizontalDivider);
        negativeButton = contentView.findViewById(R.id.tvNegative);
        verticalDivider = contentView.findViewById(R.id.verticalDivider);
        positiveButton = contentView.findViewById(R.id.tvPositive);
    }
    //endregion

    private ColorStateList createTextColorStateList(int normalColor, int pressedColor) {
        // ColorStateList uses the first state set that matches, so the empty set, which matches
        // every state, must stay last as the fallback.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = new int[]{
                pressedColor,
                normalColor
        };
        return new ColorStateList(states, colors);
    }

    private ColorStateList createTextColorStateList(int normalColor, int pressedColor, int disabledColor) {
        // -state_enabled matches a disabled view; pressed is checked before disabled, and
        // normalColor covers everything else.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        int[] colors = new int[]{
                pressedColor,
                disabledColor,
                normalColor
        };
        return new ColorStateList(states, colors);
    }

    public DefaultAlertDialog setTitle(@StringRes int text) {
        // Resource id 0 hides the title and its divider and keeps the old text; any other id shows
        // both.
        titleView.setVisibility(text != 0 ? View.VISIBLE : View.GONE);
        titleDivider.setVisibility(text != 0 ? View.VISIBLE : View.GONE);
        if (text != 0) {
            titleView.setText(text);
        }
        return this;
    }

    public DefaultAlertDialog setTitle(CharSequence text) {
        // Null or empty text hides the title and divider; the text is set either way.
        titleView.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        titleDivider.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        titleView.setText(text);
        return this;
    }

    public DefaultAlertDialog setTitleBackgroundColor(@ColorInt int color) {
        titleBackgroundColor = color;
        titleView.setBackground(WidgetUtils.b(color, cornerRadius, true, true, false, false));
        return this;
    }

    public DefaultAlertDialog setTitleDividerColor(@ColorInt int color) {
        titleDivider.setBackgroundColor(color);
        return this;
    }

    public DefaultAlertDialog setTitleDividerHeight(int height) {
        // Height is in pixels; the layout params are changed and reassigned so the view is laid
        // out again.
        ViewGroup.LayoutParams layoutParams = titleDivider.getLayoutParams();
        layoutParams.height = height;
        titleDivider.setLayoutParams(layoutParams);
        return this;
    }

    public DefaultAlertDialog setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
        return this;
    }

    public DefaultAlertDialog setTitleTextSize(int unit, float size) {
        titleView.setTextSize(unit, size);
        return this;
    }

    public DefaultAlertDialog setTitleTypeface(Typeface typeface) {
        titleView.setTypeface(typeface);
        return this;
    }

    public DefaultAlertDialog setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public DefaultAlertDialog setAutoDismissDelay(int delay) {
        autoDismissDelay = delay;
        return this;
    }

    public DefaultAlertDialog setBackgroundColor(@ColorInt int color) {
        backgroundColor = color;
        contentView.setBackground(WidgetUtils.b(color, cornerRadius, true, true, true, true));
        return this;
    }

    public DefaultAlertDialog setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
        return this;
    }

    /**
     * Replaces any earlier custom view inside the content frame; the dialog window still holds the
     * whole alert layout as contentView.
     */
    public DefaultAlertDialog setContentView(View view) {
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        return this;
    }

    public DefaultAlertDialog setContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.removeAllViews();
        contentLayout.addView(view, params);
        return this;
    }

    public DefaultAlertDialog setContentPadding(int left, int top, int right, int bottom) {
        contentLayout.setPadding(left, top, right, bottom);
        return this;
    }

    /**
     * Every background captured the old radius, so all are rebuilt: the whole content, the title,
     * and the buttons.
     */
    public DefaultAlertDialog setCornerRadius(int radius) {
        this.cornerRadius = radius;
        setBackgroundColor(backgroundColor);
        setTitleBackgroundColor(titleBackgroundColor);
        updateButtonBackgrounds();
        return this;
    }

    public DefaultAlertDialog setMessage(@StringRes int msg) {
        messageView.setText(msg);
        return this;
    }

    public DefaultAlertDialog setMessage(CharSequence msg) {
        messageView.setText(msg);
        return this;
    }

    public DefaultAlertDialog setMessageTextColor(@ColorInt int color) {
        messageView.setTextColor(color);
        return this;
    }

    public DefaultAlertDialog setMessageTextSize(int unit, float size) {
        messageView.setTextSize(unit, size);
        return this;
    }

    public DefaultAlertDialog setMessageTypeface(Typeface typeface) {
        messageView.setTypeface(typeface);
        return this;
    }

    /**
     * Once set, the negative button stays visible; later calls only change its text and listener,
     * and a null listener is allowed.
     */
    public DefaultAlertDialog setNegativeButton(@StringRes int text, View.OnClickListener listener) {
        hasNegativeButton = true;
        negativeButton.setText(text);
        negativeListener = listener;
        updateButtonVisibility();
        return this;
    }

    public DefaultAlertDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        hasNegativeButton = true;
        negativeButton.setText(text);
        negativeListener = listener;
        updateButtonVisibility();
        return this;
    }

    public DefaultAlertDialog setNegativeTextColor(@ColorInt int color) {
        negativeButton.setTextColor(color);
        return this;
    }

    public DefaultAlertDialog setNegativeTextColor(int normalColor, int pressedColor) {
        negativeButton.setTextColor(createTextColorStateList(normalColor, pressedColor));
        return this;
    }

    public DefaultAlertDialog setNegativeTextColor(int normalColor, int pressedColor, int disabledColor) {
        negativeButton.setTextColor(createTextColorStateList(normalColor, pressedColor, disabledColor));
        return this;
    }

    public DefaultAlertDialog setNegativeTextSize(int unit, float size) {
        negativeButton.setTextSize(unit, size);
        return this;
    }

    public DefaultAlertDialog setNegativeTypeface(Typeface typeface) {
        negativeButton.setTypeface(typeface);
        return this;
    }

    /**
     * Same rules as setNegativeButton, for the positive side.
     */
    public DefaultAlertDialog setPositiveButton(@StringRes int text, View.OnClickListener listener) {
        hasPositiveButton = true;
        positiveButton.setText(text);
        positiveListener = listener;
        updateButtonVisibility();
        return this;
    }

    public DefaultAlertDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        hasPositiveButton = true;
        positiveButton.setText(text);
        positiveListener = listener;
        updateButtonVisibility();
        return this;
    }

    public DefaultAlertDialog setPositiveTextColor(@ColorInt int color) {
        positiveButton.setTextColor(color);
        return this;
    }

    public DefaultAlertDialog setPositiveTextColor(int normalColor, int pressedColor) {
        positiveButton.setTextColor(createTextColorStateList(normalColor, pressedColor));
        return this;
    }

    public DefaultAlertDialog setPositiveTextColor(int normalColor, int pressedColor, int disabledColor) {
        positiveButton.setTextColor(createTextColorStateList(normalColor, pressedColor, disabledColor));
        return this;
    }

    public DefaultAlertDialog setPositiveTextSize(int unit, float size) {
        positiveButton.setTextSize(unit, size);
        return this;
    }

    public DefaultAlertDialog setPositiveTypeface(Typeface typeface) {
        positiveButton.setTypeface(typeface);
        return this;
    }

    /**
     * Resource id 0 hides the sub-message and keeps its old text.
     */
    public DefaultAlertDialog setSubMessage(@StringRes int msg) {
        subMessageView.setVisibility(msg != 0 ? View.VISIBLE : View.GONE);
        if (msg != 0) {
            subMessageView.setText(msg);
        }
        return this;
    }

    /**
     * Null or empty text hides the sub-message; the text is set either way.
     */
    public DefaultAlertDialog setSubMessage(CharSequence msg) {
        subMessageView.setVisibility(!TextUtils.isEmpty(msg) ? View.VISIBLE : View.GONE);
        subMessageView.setText(msg);
        return this;
    }

    public DefaultAlertDialog setSubMessageTextColor(@ColorInt int color) {
        subMessageView.setTextColor(color);
        return this;
    }

    public DefaultAlertDialog setSubMessageTextSize(int unit, float size) {
        subMessageView.setTextSize(unit, size);
        return this;
    }

    public DefaultAlertDialog setSubMessageTypeface(Typeface typeface) {
        subMessageView.setTypeface(typeface);
        return this;
    }

    public DefaultAlertDialog setTextLayoutGravity(int gravity) {
        textLayout.setGravity(gravity);
        return this;
    }

    @CallSuper
    @Override
    public void onDismiss() {
        // Drops a pending auto-dismiss so it cannot fire during a later show; the forwarder calls
        // this before observers get onDismiss.
        contentView.removeCallbacks(dismissRunnable);
    }

    @CallSuper
    @Override
    public void onShow() {
        // Removing before posting keeps one pending timer across repeated shows; with the default
        // 1500 the dialog dismisses about 1.5 s after showing, if the owner is still alive.
        if (autoDismiss) {
            contentView.removeCallbacks(dismissRunnable);
            contentView.postDelayed(dismissRunnable, autoDismissDelay);
        }
    }
}
