/*
 * Draws a bitmap as a sticker that can be moved, scaled and rotated, using the box, centre, scale
 * and angle fields of Sticker. load must run before draw, because load creates the drawable that
 * draw paints. load also chooses the starting scale and hands position and scale to setPos.
 */
package com.midevex.faceedit.photosortview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapSticker extends Sticker {
    private Bitmap bitmap;
    private transient Drawable drawable;

    public BitmapSticker(Bitmap bitmap, Resources resources) {
        super(resources);
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        float midX = (this.maxX + this.minX) / 2.0F;
        float midY = (this.maxY + this.minY) / 2.0F;
        // The bounds come from the current min/max box on each draw, so the image follows the
        // latest move or scale.
        this.drawable.setBounds((int)this.minX, (int)this.minY, (int)this.maxX, (int)this.maxY);
        // rotate around the centre; the angle is kept in radians
        canvas.translate(midX, midY);
        // For example, an angle of π/2 becomes 90 degrees.
        canvas.rotate(this.angle * 180.0F / (float) Math.PI);
        canvas.translate(-midX, -midY);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);
        this.drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void load(Context context, float x, float y) {
        this.getMetrics(context.getResources());
        this.startX = x;
        this.startY = y;
        this.drawable = new BitmapDrawable(context.getResources(), this.bitmap);
        this.width = this.drawable.getIntrinsicWidth();
        this.height = this.drawable.getIntrinsicHeight();
        float newScaleX;
        float newScaleY;
        if (this.isFirstLoad) {
            // first load: scale the bitmap relative to the display size
            double scale = (float) Math.max(this.displayWidth, this.displayHeight) / Math.max(this.width, this.height);
            this.isFirstLoad = false;
            newScaleX = (float) (scale * 0.15D);
            newScaleY = newScaleX;
        } else {
            // Later loads ignore the given x and y and keep the current centre and scale, though
            // startX and startY still take the given values.
            x = this.centerX;
            y = this.centerY;
            newScaleX = this.scaleX;
            newScaleY = this.scaleY;
        }

        this.setPos(x, y, newScaleX, newScaleY, this.angle);
    }
}
