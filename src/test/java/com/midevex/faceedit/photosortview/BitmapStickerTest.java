/*
 * Checks BitmapSticker's placement and drawing on a red 10 x 20 bitmap: the first load sizes and
 * centres it, later loads keep what setPos set, and drawing turns it about its centre.
 */
package com.midevex.faceedit.photosortview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BitmapStickerTest {
    Context context = RuntimeEnvironment.getApplication();

    BitmapSticker redSticker() {
        // 10 wide by 20 high, so height is the longer side and sets the scale.
        Bitmap bitmap = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return new BitmapSticker(bitmap, context.getResources());
    }

    @Test
    public void firstLoadCentresAtFifteenPercentAndLaterLoadsKeepPlace() {
        BitmapSticker sticker = redSticker();
        sticker.load(context, 100, 120);
        // The first load makes the height span 15% of the display's longer side and the width half
        // of that, e.g. a 1080 x 1920 display gives 288 high and 144 wide.
        float longer = 0.15F * Math.max(sticker.displayWidth, sticker.displayHeight);
        assertEquals(100, sticker.centerX, 0.01);
        assertEquals(120, (sticker.minY + sticker.maxY) / 2, 0.01);
        assertEquals(longer, sticker.maxY - sticker.minY, 0.01);
        assertEquals(longer / 2, sticker.maxX - sticker.minX, 0.01);

        sticker.setPos(50, 60, 2, 2, 0);
        // After setPos, a second load keeps centre and scale, so the height stays 20 x 2 = 40.
        sticker.load(context, 10, 10);
        assertEquals(50, sticker.centerX, 0.01);
        assertEquals(60, sticker.centerY, 0.01);
        assertEquals(2, sticker.scaleX, 0.001);
        assertEquals(40, sticker.maxY - sticker.minY, 0.01);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawRotatesAboutTheCentre() {
        BitmapSticker sticker = redSticker();
        sticker.load(context, 100, 100);
        // After a quarter turn the picture reaches twice the half-width sideways but only one
        // half-width up and down, so 1.5 half-widths right of centre is red while the same
        // distance below is transparent.
        sticker.setPos(100, 100, sticker.scaleX, sticker.scaleY, (float) (Math.PI / 2));
        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(out));
        float halfWidth = (sticker.maxX - sticker.minX) / 2;
        assertEquals(Color.RED, out.getPixel((int) (100 + 1.5 * halfWidth), 100));
        assertEquals(0, out.getPixel(100, (int) (100 + 1.5 * halfWidth)));
    }
}
