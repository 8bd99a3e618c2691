/*
 * Positions a full-canvas bitmap vertically. At rest its top sits at a fixed fraction of the
 * canvas height. After punch() the top jumps to 0 and slides down each frame until it reaches that
 * resting offset again. Subclasses supply both fractions.
 */
package com.ixvarex.catpunch.game.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class CatBodyPart extends GameObject {

    private float originalYLocationScale;
    private float yScaledIncrement;
    private boolean isPunching = false;
    private int animateY = 0;

    public CatBodyPart(Bitmap bitmap, int width, int height) {
        super(bitmap, width, height);
    }

    @Override
    public void move(Canvas canvas) {
        // Example: scale 0.125 on an 1800-pixel canvas gives a resting top of 225. An increment of
        // 0.0055555557 gives a step of 10, so the slide takes 23 frames.
        int origY = (int) (canvas.getHeight() * getOriginalYLocationScale());
        getDestRect().left = 0;
        getDestRect().right = canvas.getWidth();
        getDestRect().top = animateY;
        if (isPunching) {
            animateY += (int) (canvas.getHeight() * getYScaledIncrement());
            if (animateY >= origY) {
                isPunching = false;
            }
        } else {
            animateY = origY;
        }
        getDestRect().bottom = getDestRect().top + canvas.getHeight();
    }

    public void punch() {
        isPunching = true;
        animateY = 0;
    }

    public float getYScaledIncrement() {
        return yScaledIncrement;
    }

    public void setYScaledIncrement(float yScaledIncrement) {
        this.yScaledIncrement = yScaledIncrement;
    }

    public float getOriginalYLocationScale() {
        return originalYLocationScale;
    }

    public void setOriginalYLocationScale(float originalYLocationScale) {
        this.originalYLocationScale = originalYLocationScale;
    }
}
