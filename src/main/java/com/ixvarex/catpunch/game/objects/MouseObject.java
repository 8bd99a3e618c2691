/*
 * Draws a mouse sprite that, while shown, runs left to right across the vertical middle of the
 * canvas, alternating between two running bitmaps and recording whether it is inside the central
 * hit window. If it passes the right edge, GameScreen.updateLife(true) is posted to the UI thread
 * and the mouse resets and hides. In the HIT state it switches to a third bitmap and fades out
 * before resetting. The context must therefore be the GameScreen activity.
 */
package com.ixvarex.catpunch.game.objects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvarex.catpunch.screen.GameScreen;

public class MouseObject extends GameObject {

    public static enum State {RUNNING, HIT}

    private static final int MAX_ALPHA = 255;
    private static final int ALPHA_DECREMENT = 10;
    private static final int CHANGE_RUNNING_STATE_AT_FRAME = 4;
    private boolean hittable;
    private boolean shown;
    private boolean runningAlternate = false;
    private int frameCount = 0;
    private int xIncrement;
    private int increasingIncrement = 0;
    private Paint paint;
    private State state = State.RUNNING;
    private int alpha = MAX_ALPHA;
    private int animateX;
    private int startingAnimateX;
    private Bitmap[] bitmaps;
    private Context context;

    public MouseObject(Bitmap bitmap, int width, int height, Bitmap[] bitmaps, Context context) {
        super(bitmap, width, height);
        this.bitmaps = bitmaps;
        // The base step is 3.5% of the sprite width per frame, e.g. 7 pixels for a 200-pixel
        // sprite. increasingIncrement is added on top of it each frame.
        xIncrement = (int) (getWidth() * 0.035);
        paint = new Paint();
        // Starting one width left of zero keeps the mouse fully off-screen on its first frame.
        startingAnimateX = -width;
        animateX = startingAnimateX;
        this.context = context;
    }

    @Override
    public void update(Canvas canvas) {
        if (isShown()) {
            paint.setAlpha(alpha);
            switch (getState()) {
                case RUNNING:
                    if (runningAlternate) {
                        setBitmap(bitmaps[0]);
                    } else {
                        setBitmap(bitmaps[1]);
                    }
                    // The counter is checked before it is incremented, so the first running image
                    // shows for five frames and later ones for four each.
                    if (frameCount >= CHANGE_RUNNING_STATE_AT_FRAME) {
                        runningAlternate = !runningAlternate;
                        frameCount = 0;
                    }
                    frameCount++;
                    getDestRect().left = animateX;
                    getDestRect().right = getDestRect().left + getWidth();
                    getDestRect().top = (canvas.getHeight() - getHeight()) / 2;
                    getDestRect().bottom = getDestRect().top + getHeight();

                    // The center is taken as animateX plus 0.685 of the width. With canvas width
                    // 1000 and sprite width 200 the window is 450..550, so the mouse is hittable
                    // while animateX is 313..413. That is 14 frames at a step of 7.
                    int mouseCenter = (int) (animateX + (getWidth() + getWidth() * 0.37) / 2);
                    int canvasCenter = canvas.getWidth() / 2;
                    if (mouseCenter >= canvasCenter - getWidth() / 4 && mouseCenter <= canvasCenter + getWidth() / 4) {
                        setHittable(true);
                    } else {
                        setHittable(false);
                    }
                    // Hittability is judged on the position drawn this frame, before this advance.
                    animateX += xIncrement + increasingIncrement;
                    if (animateX >= canvas.getWidth()) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   ((GameScreen) context).updateLife(true);
                                                               }
                                                           }
                        );
                        // The rectangle set this frame is still drawn below; drawing stops from
                        // the next frame.
                        reset();
                    }
                    break;
                case HIT:
                    setBitmap(bitmaps[2]);
                    // Fades in place at its last running position, losing 10 per frame from 255,
                    // so it lasts about 26 frames.
                    alpha -= ALPHA_DECREMENT;
                    setHittable(false);
                    if (alpha <= 0) {
                        reset();
                    }
                    break;
            }
            canvas.drawBitmap(getBitmap(), null, getDestRect(), paint);
        }
    }

    @Override
    public void move(Canvas canvas) {

    }

    /**
     * Restores position, opacity and animation but keeps xIncrement and increasingIncrement, so
     * any speed-up carries into the next run.
     */
    private void reset() {
        alpha = MAX_ALPHA;
        animateX = startingAnimateX;
        frameCount = 0;
        runningAlternate = false;
        setState(State.RUNNING);
        setShown(false);
    }

    public boolean isHittable() {
        return hittable;
    }

    public void setHittable(boolean hittable) {
        this.hittable = hittable;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public int getxIncrement() {
        return xIncrement;
    }

    public void setxIncrement(int xIncrement) {
        this.xIncrement = xIncrement;
    }

    public int getIncreasingIncrement() {
        return increasingIncrement;
    }

    public void setIncreasingIncrement(int increasingIncrement) {
        this.increasingIncrement = increasingIncrement;
    }
}
