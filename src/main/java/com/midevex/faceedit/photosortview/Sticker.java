/*
 * Keeps the placement shared by pictures drawn on a canvas: subclasses supply load and draw, and
 * setPos keeps centre, scale, angle and the bounding box in step. The display size is read once in
 * the constructor, so subclasses can size pictures against it.
 */
package com.midevex.faceedit.photosortview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

/**
 * A picture placed on the display: its centre, scale and angle (radians), and the bounds that
 * they give to its width x height.
 */
public abstract class Sticker {
    protected int width, height, displayWidth, displayHeight;
    protected float startX, startY, centerX, centerY, scaleX, scaleY, angle, minX, maxX, minY, maxY;
    protected boolean isFirstLoad = true;

    public Sticker(Resources resources) {
        getMetrics(resources);
    }

    public abstract void draw(Canvas canvas);

    public abstract void load(Context context, float x, float y);

    protected void getMetrics(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        this.displayWidth = metrics.widthPixels;
        this.displayHeight = metrics.heightPixels;
    }

    /**
     * The box is the unrotated width x height scaled about the centre, and the angle does not
     * change it, e.g. width 10, scaleX 2, centerX 50 gives minX 40 and maxX 60.
     */
    public void setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
        // Width and height must be set before this call, or the box collapses onto the centre.
        float halfWidth = this.width / 2.0F * scaleX;
        float halfHeight = this.height / 2.0F * scaleY;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
        this.minX = centerX - halfWidth;
        this.maxX = centerX + halfWidth;
        this.minY = centerY - halfHeight;
        this.maxY = centerY + halfHeight;
    }
}
