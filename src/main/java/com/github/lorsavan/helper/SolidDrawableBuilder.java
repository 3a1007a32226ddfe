/*
 * Builds a StateListDrawable of rounded GradientDrawables, one per view state that has a color
 * set, using the corner radii configured through RoundConfig. Each state keeps its fill, stroke
 * width and stroke color in separate fields. build() turns the state colors that are set into
 * layers and always ends with the default layer. The same builder can be reused, and each build()
 * reflects the settings at that moment.
 */
package com.github.lorsavan.helper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.github.lorsavan.base.interfaces.DrawableBuilder;

/**
 * Extends RoundConfig so getCornerRadii() supplies the radii for every layer.
 */
public class SolidDrawableBuilder extends RoundConfig implements DrawableBuilder {
    /**
     * Fill for the catch-all layer, which is the one layer always present in the result.
     */
    private int defaultColor = 0xffcccccc;
    /**
     * Null means the state was never set, and build() adds no layer for it.
     */
    private Integer selectedColor, pressedColor, checkedColor, disabledColor;
    private int defaultStrokeWidth;
    private int selectedStrokeWidth;
    private int pressedStrokeWidth;
    private int checkedStrokeWidth;
    private int disabledStrokeWidth;
    /**
     * With width 0 and color 0 a layer shows no border unless one of the AndStroke setters changes
     * them.
     */
    private int defaultStrokeColor = 0;
    private int selectedStrokeColor = 0;
    private int pressedStrokeColor = 0;
    private int checkedStrokeColor = 0;
    private int disabledStrokeColor = 0;

    /**
     * Each layer gets a new radii array from getCornerRadii(), so corner changes made after
     * build() do not reach drawables already built.
     */
    private Drawable createStateDrawable(int color, int strokeWidth, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(getCornerRadii());
        gradientDrawable.setColor(color);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        return gradientDrawable;
    }

    @NonNull
    @Override
    public Drawable build() {
        // StateListDrawable uses the first matching state set, so the order here sets the
        // priority: disabled, then checked, selected, pressed, and finally default. For example, a
        // view that is both checked and pressed shows the checked color.
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (disabledColor != null) {
            // The negated attribute matches when the view is not enabled.
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, createStateDrawable(disabledColor, disabledStrokeWidth, disabledStrokeColor));
        }
        if (checkedColor != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, createStateDrawable(checkedColor, checkedStrokeWidth, checkedStrokeColor));
        }
        if (selectedColor != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, createStateDrawable(selectedColor, selectedStrokeWidth, selectedStrokeColor));
        }
        if (pressedColor != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createStateDrawable(pressedColor, pressedStrokeWidth, pressedStrokeColor));
        }
        // The empty state set matches any state, so it must stay last or it would hide every layer
        // added above it.
        stateListDrawable.addState(new int[]{}, createStateDrawable(defaultColor, defaultStrokeWidth, defaultStrokeColor));
        return stateListDrawable;
    }

    /**
     * 设置勾选状态的颜色
     *
     * @param color 勾选状态的颜色
     */
    public void setCheckedColor(@ColorInt int color) {
        // Sets only the fill; the checked stroke keeps whatever an earlier
        // setCheckedColorAndStroke() stored.
        this.checkedColor = color;
    }

    /**
     * 设置勾选状态的颜色
     *
     * @param color            勾选状态的颜色
     * @param strokeWidth      描边宽度
     * @param strokeWidthColor 描边颜色
     */
    public void setCheckedColorAndStroke(@ColorInt int color, int strokeWidth, @ColorInt int strokeWidthColor) {
        // The stroke width goes unchanged to GradientDrawable.setStroke, which takes it in pixels.
        this.checkedColor = color;
        this.checkedStrokeColor = strokeWidthColor;
        this.checkedStrokeWidth = strokeWidth;
    }

    /**
     * 设置禁用状态的颜色
     *
     * @param color 禁用状态的颜色
     */
    public void setDisabledColor(@ColorInt int color) {
        this.disabledColor = color;
    }

    /**
     * 设置禁用状态的颜色
     *
     * @param color            禁用状态的颜色
     * @param strokeWidth      描边宽度
     * @param strokeWidthColor 描边颜色
     */
    public void setDisabledColorAndStroke(@ColorInt int color, int strokeWidth, @ColorInt int strokeWidthColor) {
        this.disabledColor = color;
        this.disabledStrokeColor = strokeWidthColor;
        this.disabledStrokeWidth = strokeWidth;
    }

    /**
     * 设置默认状态的颜色
     *
     * @param color 默认状态的颜色
     */
    public void setDefaultColor(@ColorInt int color) {
        // Unlike the other states, the default layer exists even if this is never called.
        this.defaultColor = color;
    }

    /**
     * 设置默认状态的颜色
     *
     * @param color            默认状态的颜色
     * @param strokeWidth      描边宽度
     * @param strokeWidthColor 描边颜色
     */
    public void setDefaultColorAndStroke(@ColorInt int color, int strokeWidth, @ColorInt int strokeWidthColor) {
        this.defaultColor = color;
        this.defaultStrokeColor = strokeWidthColor;
        this.defaultStrokeWidth = strokeWidth;
    }

    /**
     * 设置按下状态的颜色
     *
     * @param color 按下状态的颜色
     */
    public void setPressedColor(@ColorInt int color) {
        this.pressedColor = color;
    }

    /**
     * 设置按下状态的颜色
     *
     * @param color            按下状态的颜色
     * @param strokeWidth      描边宽度
     * @param strokeWidthColor 描边颜色
     */
    public void setPressedColorAndStroke(@ColorInt int color, int strokeWidth, @ColorInt int strokeWidthColor) {
        this.pressedColor = color;
        this.pressedStrokeColor = strokeWidthColor;
        this.pressedStrokeWidth = strokeWidth;
    }

    /**
     * 设置选择状态的颜色
     *
     * @param color 选择状态的颜色
     */
    public void setSelectedColor(@ColorInt int color) {
        // Setting any state color, even to the default's value, adds that state's layer on the
        // next build().
        this.selectedColor = color;

    }

    /**
     * 设置选择状态的颜色
     *
     * @param color            选择状态的颜色
     * @param strokeWidth      描边宽度
     * @param strokeWidthColor 描边颜色
     */
    public void setSelectedColorAndStroke(@ColorInt int color, int strokeWidth, @ColorInt int strokeWidthColor) {
        this.selectedColor = color;
        this.selectedStrokeColor = strokeWidthColor;
        this.selectedStrokeWidth = strokeWidth;
    }
}
