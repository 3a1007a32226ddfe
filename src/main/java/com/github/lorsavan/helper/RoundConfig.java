package com.github.lorsavan.helper;

import androidx.annotation.NonNull;

/**
 * 圆角配置
 */
public class RoundConfig {
    /**
     * Radius used for any corner axis whose own value is negative. The default 0 gives square
     * corners.
     */
    protected float radius;
    /**
     * -1 marks an axis as unset, so it falls back to radius.
     */
    protected float topLeftX = -1, topLeftY = -1, topRightX = -1, topRightY = -1, bottomRightX = -1,
            bottomRightY = -1, bottomLeftX = -1, bottomLeftY = -1;

    @NonNull
    protected float[] getCornerRadii() {
        float[] radii = new float[8];
        radii[0] = this.topLeftX >= 0 ? this.topLeftX : this.radius;
        radii[1] = this.topLeftY >= 0 ? this.topLeftY : this.radius;
        radii[2] = this.topRightX >= 0 ? this.topRightX : this.radius;
        radii[3] = this.topRightY >= 0 ? this.topRightY : this.radius;
        radii[4] = this.bottomRightX >= 0 ? this.bottomRightX : this.radius;
        radii[5] = this.bottomRightY >= 0 ? this.bottomRightY : this.radius;
        radii[6] = this.bottomLeftX >= 0 ? this.bottomLeftX : this.radius;
        radii[7] = this.bottomLeftY >= 0 ? this.bottomLeftY : this.radius;
        return radii;
    }

    /**
     * 设置圆角大小
     *
     * @param radius 圆角大小，单位 px
     */
    public void setRadius(float radius) {
        // Changes only the fallback. Corners that already have their own value keep it.
        this.radius = radius;
    }

    /**
     * 设置上面两角的圆角大小
     *
     * @param topLeftRadius  左上角的圆角大小，单位 px
     * @param topRightRadius 右上角的圆角大小，单位 px
     */
    public void setTopRadii(float topLeftRadius, float topRightRadius) {
        // Passing a negative value returns that corner to the shared radius.
        this.topLeftX = topLeftRadius;
        this.topLeftY = topLeftRadius;
        this.topRightX = topRightRadius;
        this.topRightY = topRightRadius;
    }

    /**
     * 设置上面两角和右下角的圆角大小
     *
     * @param topLeftRadius     左上角的圆角大小，单位 px
     * @param topRightRadius    右上角的圆角大小，单位 px
     * @param bottomRightRadius 右下角的圆角大小，单位 px
     */
    public void setThreeCornerRadii(float topLeftRadius, float topRightRadius, float bottomRightRadius) {
        this.topLeftX = topLeftRadius;
        this.topLeftY = topLeftRadius;
        this.topRightX = topRightRadius;
        this.topRightY = topRightRadius;
        this.bottomRightX = bottomRightRadius;
        this.bottomRightY = bottomRightRadius;
    }

    /**
     * 设置单独四个角的圆角大小
     *
     * @param topLeftRadius     左上角的圆角大小，单位 px
     * @param topRightRadius    右上角的圆角大小，单位 px
     * @param bottomRightRadius 右下角的圆角大小，单位 px
     * @param bottomLeftRadius  左下角的圆角大小，单位 px
     */
    public void setAllCornerRadii(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        this.topLeftX = topLeftRadius;
        this.topLeftY = topLeftRadius;
        this.topRightX = topRightRadius;
        this.topRightY = topRightRadius;
        this.bottomRightX = bottomRightRadius;
        this.bottomRightY = bottomRightRadius;
        this.bottomLeftX = bottomLeftRadius;
        this.bottomLeftY = bottomLeftRadius;
    }

    /**
     * 设置右下角的圆角大小
     *
     * @param radiusX X 轴的圆角大小，单位 px
     * @param radiusY Y 轴的圆角大小，单位 px
     */
    public void setBottomRightRadii(float radiusX, float radiusY) {
        // x and y may differ, which gives an elliptical corner.
        this.bottomRightX = radiusX;
        this.bottomRightY = radiusY;
    }

    /**
     * 设置右下角的圆角大小
     *
     * @param radius 圆角大小，单位 px
     */
    public void setBottomRightRadius(float radius) {
        this.bottomRightX = radius;
        this.bottomRightY = radius;
    }

    /**
     * 设置左上角的圆角大小
     *
     * @param radius 圆角大小，单位 px
     */
    public void setTopLeftRadius(float radius) {
        this.topLeftX = radius;
        this.topLeftY = radius;
    }

    /**
     * 设置左上角的圆角大小
     *
     * @param radiusX X 轴的圆角大小，单位 px
     * @param radiusY Y 轴的圆角大小，单位 px
     */
    public void setTopLeftRadii(float radiusX, float radiusY) {
        this.topLeftX = radiusX;
        this.topLeftY = radiusY;
    }

    /**
     * 设置左下角的圆角大小
     *
     * @param radiusX X 轴的圆角大小，单位 px
     * @param radiusY Y 轴的圆角大小，单位 px
     */
    public void setBottomLeftRadii(float radiusX, float radiusY) {
        this.bottomLeftX = radiusX;
        this.bottomLeftY = radiusY;
    }

    /**
     * 设置左下角的圆角大小
     *
     * @param radius 圆角大小，单位 px
     */
    public void setBottomLeftRadius(float radius) {
        this.bottomLeftX = radius;
        this.bottomLeftY = radius;
    }

    /**
     * 设置右上角的圆角大小
     *
     * @param radiusX X 轴的圆角大小，单位 px
     * @param radiusY Y 轴的圆角大小，单位 px
     */
    public void setTopRightRadii(float radiusX, float radiusY) {
        this.topRightX = radiusX;
        this.topRightY = radiusY;
    }

    /**
     * 设置右上角的圆角大小
     *
     * @param radius 圆角大小，单位 px
     */
    public void setTopRightRadius(float radius) {
        this.topRightX = radius;
        this.topRightY = radius;
    }
}
