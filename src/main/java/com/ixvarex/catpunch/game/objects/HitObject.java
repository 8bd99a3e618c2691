/*
 * Draws a bitmap at a set position and fades it out over successive update() calls, optionally
 * drifting upward, then hides it once it is fully transparent. Callers set the x and y location
 * first and then call setShown(true), which resets the drift start and the opacity.
 */
package com.ixvarex.catpunch.game.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class HitObject extends GameObject {

    private static final int MAX_ALPHA = 255;
    private static final int ALPHA_DECREMENT = 10;
    private boolean shown = false;
    private int alpha = MAX_ALPHA;

    private int xLocation;
    private int yLocation;
    private int animateY = 0;
    private boolean animateYAxis = false;

    private Paint paint;

    public HitObject(Bitmap bitmap, int width, int height) {
        super(bitmap, width, height);
        paint = new Paint();
    }

    @Override
    public void update(Canvas canvas) {
        if (shown) {
            paint.setAlpha(alpha);
            getDestRect().left = getxLocation();
            getDestRect().right = getDestRect().left + getWidth();
            getDestRect().top = animateY;
            getDestRect().bottom = getDestRect().top + getHeight();
            canvas.drawBitmap(getBitmap(), null, getDestRect(), paint);
            if (animateYAxis) {
                // Moves up by 2% of the bitmap height each frame. The start point is reset from
                // yLocation on every show or hide.
                animateY -= (int) (getHeight() * 0.02);
            }
            // Opacity drops by 10 per frame, so 255, 245, … 5 are drawn. It then reaches -5, so
            // the hit shows for 26 frames before hiding itself.
            alpha -= ALPHA_DECREMENT;
            if (alpha <= 0) {
                setInitLocations();
                setShown(false);
            }
        }
    }

    private void setInitLocations() {
        animateY = getyLocation();
        alpha = MAX_ALPHA;
    }

    /**
     * Empty: all positioning happens in update().
     */
    @Override
    public void move(Canvas canvas) {

    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        setInitLocations();
        this.shown = shown;
    }

    public int getxLocation() {
        return xLocation;
    }

    public void setxLocation(int xLocation) {
        this.xLocation = xLocation;
    }

    public int getyLocation() {
        return yLocation;
    }

    public void setyLocation(int yLocation) {
        this.yLocation = yLocation;
    }

    public boolean isAnimateYAxis() {
        return animateYAxis;
    }

    public void setAnimateYAxis(boolean animateYAxis) {
        this.animateYAxis = animateYAxis;
    }
}
