/*
 * Hand part resting 40% down the canvas, sliding back by 2% of canvas height per frame after a
 * punch.
 */
package com.ixvarex.catpunch.game.objects;

import android.graphics.Bitmap;

public class CatHandObject extends CatBodyPart {
    public CatHandObject(Bitmap bitmap, int width, int height) {
        super(bitmap, width, height);
        setOriginalYLocationScale(0.4f);
        setYScaledIncrement(0.02f);
    }
}
