/*
 * Body part that rests one-eighth of the way down the canvas and slides back slowly after a punch.
 * Each punch also restores its stored default bitmap.
 */
package com.ixvarex.catpunch.game.objects;

import android.graphics.Bitmap;

public class CatBodyObject extends CatBodyPart {

    private Bitmap bitmap;

    public CatBodyObject(Bitmap bitmap, int width, int height) {
        super(bitmap, width, height);
        setOriginalYLocationScale(0.875f - 0.75f);
        setYScaledIncrement(0.0055555557f);
        this.bitmap = bitmap;
    }

    @Override
    public void punch() {
        resetBitmap();
        super.punch();
    }

    public void resetBitmap() {
        setBitmap(bitmap);
    }
}
